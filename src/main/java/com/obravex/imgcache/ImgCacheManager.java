package com.obravex.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obravex.common.log.LiteLogger;
import com.obravex.imgcache.config.ImageConfig;
import com.obravex.imgcache.config.ImageShowInterceptor;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class ImgCacheManager {

    /**
     * Set only when init receives a non-null factory; stays null otherwise.
     */
    private static CacheKeyFactory cacheKeyFactory;
    /**
     * Set by init, or lazily by getConfig; non-null after either has run.
     */
    private static ImageConfig imageConfig;


    /**
     * With a factory, Fresco is built with a pipeline config that uses it for cache keys; without
     * one, Fresco uses its defaults. Each call to init calls Fresco.initialize again, and a null
     * config becomes the default config.
     */
    public static void init(Context context, CacheKeyFactory factory, ImageConfig config) {
        if (factory != null) {
            cacheKeyFactory = factory;

            ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                    .setCacheKeyFactory(factory)
                    .build();

            Fresco.initialize(context, imagePipelineConfig);
        } else {
            Fresco.initialize(context);
        }

        setConfig(config);
    }

    /**
     * A null config is replaced by a default config built with an empty interceptor list, so
     * callers never see a null config.
     */
    private static void setConfig(ImageConfig config) {
        imageConfig = config;
        if (imageConfig == null) {
            imageConfig = new ImageConfig.Builder().build();
        }
    }


    /**
     * If init never ran, this builds the default config and logs an error, so toSourceUri can
     * always read the interceptor list.
     */
    public static ImageConfig getConfig() {
        if (imageConfig == null) {
            setConfig(null);
            LiteLogger.error("ImageShowSelectUtil", "you should init ImageShowSelectUtil by you self");
        }
        return imageConfig;
    }

    /**
     * Returns null for a null or empty path. Progressive rendering and local thumbnail previews
     * are on, and no resizing is applied.
     */
    public static ImageRequest createRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return ImageRequestBuilder
                .newBuilderWithSource(toSourceUri(path))
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(true)
                .build();
    }

    /**
     * Same as the four-argument form with progressive rendering turned on.
     */
    public static ImageRequest createResizedRequest(String path, int width, int height) {
        return createResizedRequest(path, width, height, true);
    }

    /**
     * 根据图片的路径，生成图片request
     *
     * @param path                 图片地址
     * @param width                图片显示宽
     * @param height               图片显示高
     * @param progressiveRendering 是否支持渐进式加载
     * @return ImageRequest
     */
    public static ImageRequest createResizedRequest(String path, int width, int height, boolean progressiveRendering) {
        // Null or empty paths yield null, so callers must handle a null request.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // ResizeOptions lets the decoder downsample toward width by height, so the memory cache
        // keeps a smaller bitmap than the source.
        return ImageRequestBuilder
                .newBuilderWithSource(toSourceUri(path))
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(progressiveRendering)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
    }

    /**
     * 将path转换成fresco对应的Uri
     *
     * @param path 文件路径
     * @return uri
     */
    private static Uri toSourceUri(String path) {
        if (!(path.startsWith("http:")
                || path.startsWith("https")
                || path.startsWith("res:")
                || path.startsWith("asset:")
                || path.startsWith("content:")
                || path.startsWith("file:"))) {
            path = "file://" + path;
        }

        Uri uri = Uri.parse(path);

        // Interceptors run in list order; the first non-null result replaces the Uri and ends the
        // loop, and if every interceptor returns null the parsed Uri is kept.
        List<ImageShowInterceptor> interceptors = getConfig().getInterceptors();
        for (ImageShowInterceptor interceptor : interceptors) {
            Uri pathUri = interceptor.handlePathUri(uri);
            if (pathUri != null) {
                uri = pathUri;
                break;
            }
        }

        return uri;
    }

    /**
     * A null or empty url calls onFailed at once on the caller's thread, with a null throwable.
     */
    public static void fetchBitmap(final String url, final FetchBitCallBack callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailed(url, null);
            return;
        }

        // Uses createRequest, so the bitmap is decoded without resize options.
        final ImageRequest request = createRequest(url);
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> bitmapSource = imagePipeline.fetchDecodedImage(request, null);
        // Callbacks run through UiThreadImmediateExecutorService, so they reach the callback on
        // the main thread, at once if already on it. The bitmap is handed over as given, with no
        // copy.
        bitmapSource.subscribe(new BaseBitmapDataSubscriber() {
                                   @Override
                                   protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                                       // Both branches call onResult; a decoded image that yields
                                       // no bitmap gives onResult with null, not onFailed.
                                       if (bitmap != null) {
                                           callback.onResult(url, bitmap);
                                       } else {
                                           callback.onResult(url, null);
                                       }
                                   }

                                   @Override
                                   protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                       // The throwable is the data source's failure cause, which
                                       // may come from fetching or decoding.
                                       callback.onFailed(url, dataSource.getFailureCause());
                                   }
                               }

                , UiThreadImmediateExecutorService.getInstance());
    }


    /**
     * onResult may get a null bitmap, and onFailed gets a null throwable when the url was empty.
     */
    public interface FetchBitCallBack {
        void onResult(String url, Bitmap bitmap);

        void onFailed(String url, Throwable throwable);
    }

    /**
     * 从fresco缓存中获取Bitmap对象
     *
     * @param imageRequest ImageRequest
     * @return Bitmap
     */
    public static Bitmap getBitmapFromCache(ImageRequest imageRequest) {
        // Any exception, including a ClassCastException when the cached image is not a
        // CloseableBitmap, is swallowed, and the method returns null.
        try {
            // The lookup only hits if this key equals the one the entry was stored under, so
            // buildCacheKey has to match the key factory given to init.
            CacheKey cacheKey = buildCacheKey(imageRequest);
            if (cacheKey == null) {
                return null;
            }

            // A hit returns a new reference that must be closed, which the finally block below
            // does.
            CloseableReference<CloseableImage> imageReference = Fresco.getImagePipeline().getBitmapMemoryCache().get(cacheKey);
            if (imageReference != null) {
                try {
                    Bitmap cached = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                    // The copy is immutable and uses the same config, so the caller's bitmap stays
                    // valid after the cache reference is closed.
                    return cached.copy(cached.getConfig(), false);
                } finally {
                    // Runs even if the copy throws, so the cache entry's reference count is always
                    // released.
                    CloseableReference.closeSafely(imageReference);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 构造Fresco缓存时使用的cachekey
     *
     * @param request ImageRequest
     * @return CacheKey
     */
    static CacheKey buildCacheKey(ImageRequest request) {
        // A null request yields a null key, which getBitmapFromCache turns into a null result.
        if (request == null) {
            return null;
        }

        // The key is the normalized source string plus the request's resize, rotation and decode
        // options, with no postprocessor or caller context. Two requests for the same URI at
        // different sizes therefore get different keys.
        return new BitmapMemoryCacheKey(normalizeUri(request.getSourceUri()).toString()
                , request.getResizeOptions()
                , request.getRotationOptions()
                , request.getImageDecodeOptions(), null, null, null);
    }

    static Uri normalizeUri(Uri uri) {
        //将图片url归一化并去掉其中的accessToken，作为缓存key使用
        if (uri.getHost() != null && uri.getHost().endsWith("imagestore.example")) {
            String fiels = uri.getQueryParameter("fileIds");
            String zoom = uri.getQueryParameter("zoom");
            if (!TextUtils.isEmpty(fiels) && !TextUtils.isEmpty(zoom)) {
                // Every other query parameter and the real host are dropped, so URIs that differ
                // only in those map to one key.
                return Uri.parse("http://django/" + fiels + "/" + zoom);
            }
        }
        String uriString = uri.toString();
        String token = uri.getQueryParameter("accessToken");
        if (!TextUtils.isEmpty(token)) {
            // String.replace removes every occurrence of the token value in the whole string, not
            // just the parameter.
            uriString = uriString.replace(token, "");
        }
        return Uri.parse(uriString);
    }

}
