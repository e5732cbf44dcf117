package com.zhihu.matisse.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.obravex.common.log.LiteLogger;
import com.obravex.imgcache.config.ImageConfig;
import com.obravex.imgcache.config.ImageShowInterceptor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {

    public static ImageRequest createImageRequest(String path) {

        // A null or empty path yields a null request, which callers must handle.
        if (!TextUtils.isEmpty(path)) {
            return ImageRequestBuilder.newBuilderWithSource(parseUri(path)).setLocalThumbnailPreviewsEnabled(true).setProgressiveRenderingEnabled(true).build();
        }
        return null;
    }

    private static Uri parseUri(String path) {
        // Paths without a known scheme are treated as local files
        path = path.startsWith("http:") || path.startsWith("https") || path.startsWith("res:") || path.startsWith("asset:") || path.startsWith("content:") || path.startsWith("file:") ? path : "file://" + path;
        Uri imageUri = Uri.parse(path);
        // Interceptor order matters. If the first interceptor returns null and the second returns
        // a Uri, the second's Uri is used and any later ones are never asked.
        for (ImageShowInterceptor interceptor : getImageConfig().getInterceptors()) {
            Uri uri = interceptor.handlePathUri(imageUri);
            if (uri != null) {
                imageUri = uri;
                break;
            }
        }
        return imageUri;
    }

    private static ImageConfig imageConfig;

    public static void setImageConfig(ImageConfig config) {
        imageConfig = config;
        // Passing null puts a default config in place, so the getter never hands back null.
        if (imageConfig == null) {
            imageConfig = new ImageConfig.Builder().build();
        }
    }

    public static ImageConfig getImageConfig() {
        if (imageConfig == null) {
            // After this call the field is set, so the error below is logged only on the first
            // unset read.
            setImageConfig(null);
            LiteLogger.error("ImageShowSelectUtil", "you should init ImageShowSelectUtil by you self");
        }
        return imageConfig;
    }

    public interface FetchBitCallBack {
        void onResult(String path, Bitmap bitmap);

        void onFailed(String path, Throwable throwable);
    }
}
