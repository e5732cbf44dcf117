/*
 * Shows one image full screen as a pager page, loading it through Fresco into a zoomable
 * PhotoDraweeView. newInstance stores the full image path, a preview path and an optional source
 * rectangle in the arguments, and onCreate reads them back. onCreateView builds the drawee
 * hierarchy, swaps in the preview bitmap once it is fetched, and starts the main load. After
 * layout, the enter animation grows the view from the source rectangle, and beforeDismiss shrinks
 * it toward a target rectangle before calling back. ImageControllerListener records when the final
 * image is set, which gates long press and the exit geometry, and it retries failed loads.
 */
package com.obravex.imageviewer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.common.log.LiteLogger;
import com.obravex.imageviewer.utils.ImgFileUtils;
import com.obravex.imageviewer.view.CustomBitmapDrawable;
import com.obravex.imageviewer.view.HolderPlaceBitDrawable;
import com.obravex.imageviewer.view.ImageViewer;
import com.obravex.imgcache.ImgCacheManager;
import com.obravex.uikit.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import io.reactivex.annotations.Nullable;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 全屏image页面（如有分页，则每个页面一个对象）
 */
public class ImageFragment extends Fragment implements MultiImageShowFragment.ImageShowView {
    private static final String TAG = LiteLogger.tagOf(ImageFragment.class);
    private static final String IMG_PATH = "real_img_url";
    private static final String PREVIEW_IMG_PATH = "preview_img_url";
    private static final String KEY_RECT = "img_rect";
    /**
     * Number of automatic reloads after a failure. Counting the first attempt, a fragment makes at
     * most four loads, because mRetryNum is never reset.
     */
    private static final int MAX_RETRY_NUM = 3;
    //动画时间
    static final int ANIM_TIME = 200;

    private String mImagePath;
    private String mPreviewPath;
    /**
     * Rectangle of the image's source on screen in global coordinates, or null. It is the start of
     * the enter animation and is also given to the placeholder drawables.
     */
    private Rect mOrginRect;
    private View mContentView;

    private DraweeController mDraweeController;
    /**
     * Cached request shared by loadImage and createEnterAnimation; getShowImageRequest decides
     * when it is rebuilt.
     */
    private ImageRequest mCurrentImageRequest;

    private PhotoDraweeView mPhotoDraweeView;

    /**
     * When false, the enter animation is skipped and only the black background is set.
     */
    private boolean mIsFirstEnter = true;
    private int mRetryNum = 0;

    /**
     * A single listener is reused by every controller this fragment builds, so its loaded flag
     * spans all loads.
     */
    private ImageControllerListener controllerListener = new ImageControllerListener();

    /**
     * click callBack
     */
    private View.OnClickListener mClickListener;
    /**
     * Called on long press only after the final image is set; see initLongClickListener.
     */
    private View.OnLongClickListener mLongClickListener;

    /**
     * @param imagePath 图片uri
     * @return an instance of ImageFragment
     */
    public static ImageFragment newInstance(String imagePath, String previewPath) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMG_PATH, imagePath);
        args.putString(PREVIEW_IMG_PATH, previewPath);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * @param rect 用于Enter animation
     * @return an instance of ImageFragment
     */
    public static ImageFragment newInstance(String imagePath, String previewPath, Rect rect) {
        // The rect is stored only when non-null, so otherwise onCreate reads null for it.
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMG_PATH, imagePath);
        args.putString(PREVIEW_IMG_PATH, previewPath);
        if(rect != null) {
            args.putParcelable(KEY_RECT, rect);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImagePath = getArguments().getString(IMG_PATH);
            mPreviewPath = getArguments().getString(PREVIEW_IMG_PATH);
            mOrginRect = getArguments().getParcelable(KEY_RECT);
        }else{
            mOrginRect = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run after mContentView is assigned, because it installs the click
        // listener on that field rather than on its argument.
        mContentView = inflater.inflate(R.layout.fragment_single_image, container, false);
        initView(mContentView);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * has enter animation before
     */
    public void setFirstTimeEnter(boolean isFirstEnter){
        this.mIsFirstEnter = isFirstEnter;
    }
    /**
     * get the target bitmap from cache
     */
    private Bitmap getPlaceholderImage(ImageRequest request){
        Bitmap placeholderBit = null;
        try {
            // Any exception from the cache lookup is swallowed and the method returns null, the
            // same result as a cache miss.
            placeholderBit = ImgCacheManager.getBitmapFromCache(request);
        } catch (Exception e) {
            // do nothing
        }
        return placeholderBit;
    }

    private void initView(View rootView) {
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });

        mPhotoDraweeView = (PhotoDraweeView) rootView.findViewById(R.id.simple_image_view);
        // The zoom matrix stays off until handleFinalImage enables it with the real image size.
        mPhotoDraweeView.setEnableDraweeMatrix(false);

        // getResDrawable returns null when the fragment is detached, so the custom hierarchy is
        // built only while it is attached.
        if (isAdded() && getActivity() != null) {
            BitmapDrawable placeholderDrawable = (BitmapDrawable) getResDrawable(R.drawable.ic_image_place_holder);
            // The built-in placeholder bitmap is drawn with mOrginRect and a last argument of
            // false; loadPreviewImage passes true when it replaces this with a preview bitmap.
            HolderPlaceBitDrawable holderPlaceBitDrawable = new HolderPlaceBitDrawable(placeholderDrawable.getBitmap(), mOrginRect, false);

            BitmapDrawable loadingBitmapDrawable = (BitmapDrawable) getResDrawable(R.drawable.icon_loading);
            CustomBitmapDrawable retryBitmapDrawable = new CustomBitmapDrawable(loadingBitmapDrawable.getBitmap());
            CustomBitmapDrawable progressBgBitmapDrawable = new CustomBitmapDrawable(loadingBitmapDrawable.getBitmap(), placeholderDrawable.getBitmap());

            Drawable failureDrawable = getResDrawable(R.drawable.ic_image_load_fail);
            GenericDraweeHierarchy hierarchy = null;
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getActivity().getResources());
            hierarchy = builder
                    .setRetryImage(retryBitmapDrawable)
                    .setFadeDuration(400)
                    .setFailureImage(failureDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage(holderPlaceBitDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setProgressBarImage(progressBgBitmapDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            mPhotoDraweeView.setHierarchy(hierarchy);
        }
        mPhotoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap goes to the item click listener when one is set, and otherwise acts like
                // the back key.
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                } else {
                    FragmentActivity activity = getActivity();
                    if(null != activity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        // Posted so it runs after layout, when getGlobalVisibleRect and getWidth return real sizes
        // for the animation.
        mPhotoDraweeView.post(new Runnable() {
            @Override
            public void run() {
                showEnterAnimation();
            }
        });
        // Both loads start together: the preview only swaps the hierarchy's placeholder images,
        // while loadImage(false) builds the controller for the full image.
        loadPreviewImage();
        loadImage(false);
    }

    private void loadPreviewImage(){
        ImgCacheManager.fetchBitmap(mPreviewPath, new ImgCacheManager.FetchBitCallBack() {
            @Override
            public void onResult(String key, Bitmap bitmap) {
                Drawable loadingBit = getResDrawable(R.drawable.icon_loading);
                boolean hasPreview = false;
                // The loading icon is null when the fragment is detached, so in that case the
                // preview is ignored.
                if (bitmap != null && loadingBit != null) {
                    hasPreview = true;
                }

                GenericDraweeHierarchy hierarch = (GenericDraweeHierarchy) mPhotoDraweeView.getHierarchy();
                if(hasPreview && hierarch != null) {
                    // Fresco may recycle the bitmap once this callback returns, so the drawables keep a copy.
                    bitmap = bitmap.copy(bitmap.getConfig(), false);
                    HolderPlaceBitDrawable holderPlaceBitDrawable = new HolderPlaceBitDrawable(bitmap, mOrginRect, hasPreview);

                    BitmapDrawable loadingBitmapDrawable = (BitmapDrawable) loadingBit;
                    CustomBitmapDrawable progressBgBitmapDrawable = new CustomBitmapDrawable(loadingBitmapDrawable.getBitmap(), bitmap);

                    // The preview copy replaces the placeholder, progress and retry images, so it
                    // stays visible while loading and after a failure.
                    hierarch.setPlaceholderImage(holderPlaceBitDrawable);
                    hierarch.setProgressBarImage(progressBgBitmapDrawable);
                    hierarch.setRetryImage(holderPlaceBitDrawable);
                }
            }

            @Override
            public void onFailed(String key, Throwable e) {
                // do nothing
            }
        });
    }
    /**
     * 增加长按事件
     */
    protected void initLongClickListener() {
        if (mPhotoDraweeView != null) {
            mPhotoDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isConsumed = false;
                    // This listener is installed only from handleFinalImage. Returning false when
                    // nothing runs lets the view handle the press as usual.
                    if (null != mLongClickListener && hasImageLoaded()) {
                        mLongClickListener.onLongClick(v);
                        isConsumed = true;
                    }
                    return isConsumed;
                }
            });
        }
    }

    private void showEnterAnimation(){
        if(mIsFirstEnter) {
            ValueAnimator animator = createEnterAnimation(mOrginRect);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // On end, clears any view animation, redraws, and sets the black background
                    // only while the fragment still has a host.
                    mPhotoDraweeView.setAnimation(null);
                    mPhotoDraweeView.invalidate();
                    if (getHost() != null) {
                        mContentView.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }else{
            if(isAdded()) {
                mContentView.setBackgroundColor(getResources().getColor(R.color.black));
            }
        }
    }

    private ValueAnimator createEnterAnimation(Rect originRect){
        // Without a usable source rect, or when detached, the view simply slides in from the
        // right.
        if(originRect == null || originRect.isEmpty() || !isAdded()){
            return createDefaultEnterAnimation();
        }
        ValueAnimator animator = null;

        int bitmapWidth;
        int bitmapHeight;
        Bitmap target = null;
        // The preview bitmap is used only when the full-size request is not cached and a preview
        // path exists. getShowImageRequest(false) returns the request loadImage already built, so
        // this lookup matches the main load.
        if(ImgCacheManager.getBitmapFromCache(getShowImageRequest(false)) == null && !TextUtils.isEmpty(mPreviewPath)){
            target = ImgCacheManager.getBitmapFromCache(ImgCacheManager.createRequest(mPreviewPath));
        }
        Rect visibleRect = new Rect();// 可视区域，坐标是相对于屏幕的全局坐标
        mPhotoDraweeView.getGlobalVisibleRect(visibleRect);

        int yOffset = visibleRect.top;
        float targetLeft;
        float targetTop;
        // With a preview bitmap, its pixel size stands for the drawn image's size, placed at the
        // origin.
        if (target != null) {
            bitmapWidth = target.getWidth();
            bitmapHeight = target.getHeight();
            targetLeft = targetTop = 0.0f;
        }else{
            // Moving visibleRect to the origin turns it into the view's own local bounds, in the same
            // coordinates as rectF.
            visibleRect.offsetTo(0, 0);

            RectF rectF = new RectF();
            GenericDraweeHierarchy genericDraweeHierarchy = (GenericDraweeHierarchy) mPhotoDraweeView.getHierarchy();
            if(genericDraweeHierarchy != null){
                genericDraweeHierarchy.getActualImageBounds(rectF);
            }

            // These four lines intersect the drawn image bounds with the view's bounds, so only
            // the visible part is measured. For a view spanning 0 to 1080 and image bounds
            // spanning 0 to 1200, the right edge becomes 1080.
            float rectFLeft = visibleRect.left > rectF.left ? visibleRect.left : rectF.left ;
            float rectFRight = visibleRect.right > rectF.right ? rectF.right : visibleRect.right;
            float rectFTop = visibleRect.top > rectF.top ?  visibleRect.top : rectF.top;
            float rectFBottom = visibleRect.bottom > rectF.bottom ? rectF.bottom : visibleRect.bottom;

            targetLeft = rectFLeft;
            // yOffset turns the local top back into global screen coordinates to match originRect;
            // the height on the next lines still equals bottom minus top.
            targetTop = rectFTop + yOffset;
            bitmapWidth = (int)(rectFRight - rectFLeft);
            bitmapHeight = (int)(rectFBottom + yOffset - targetTop);
        }

        // The view starts scaled so the image matches the source rect and is centred on it. For
        // originRect (100,200,300,400) and a 1080 by 1080 image at (0,0): scaleX = 200/1080 ≈
        // 0.185, translationX = 100 + 100 - (0 + 540) = -340, and translationY = 200 + 100 - 540 =
        // -240. Halves use integer division, so a width of 201 gives 100.
        float scaleX = originRect.width()*1.0f / bitmapWidth;
        float scaleY = originRect.height()*1.0f / bitmapHeight;
        float translationX = originRect.left + originRect.width() / 2 - (targetLeft + bitmapWidth / 2);
        float translationY = originRect.top + originRect.height() / 2 - (targetTop + bitmapHeight / 2);

        // Each property animates from the source-matching value back to identity.
        PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1.0f);
        PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1.0f);
        PropertyValuesHolder pvhTx = PropertyValuesHolder.ofFloat("translationX", translationX, 0.0f);
        PropertyValuesHolder pvhTy = PropertyValuesHolder.ofFloat("translationY", translationY, 0.0f);

        animator = ObjectAnimator.ofPropertyValuesHolder(mPhotoDraweeView, pvhx, pvhy, pvhTx, pvhTy).setDuration(ANIM_TIME);

        return animator;
    }

    private ValueAnimator createDefaultEnterAnimation(){
        ValueAnimator animator;

        // Starts one view width to the right and slides to its laid-out place.
        PropertyValuesHolder pvhTx = PropertyValuesHolder.ofFloat("translationX", mPhotoDraweeView.getWidth(), 0.0f);
        animator = ObjectAnimator.ofPropertyValuesHolder(mPhotoDraweeView, pvhTx).setDuration(ANIM_TIME);
        return animator;
    }

    /**
     * @return 默认退场动画
     */
    private ValueAnimator createDefaultFadeAnimation(){
        // Returns null when the view is missing; beforeDismiss then calls back without animating.
        if(mPhotoDraweeView == null){
            return null;
        }
        ValueAnimator animator;
        PropertyValuesHolder pvhTx = PropertyValuesHolder.ofFloat("translationX", 0.0f, mPhotoDraweeView.getWidth());
        animator = ObjectAnimator.ofPropertyValuesHolder(mPhotoDraweeView, pvhTx).setDuration(ANIM_TIME);
        return animator;
    }

    /**
     * 退场动画
     */
    private ValueAnimator createFadeAnimation(Rect targetRect){
        if(targetRect == null || targetRect.isEmpty() || !isAdded()){
            return createDefaultFadeAnimation();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The target counts as on screen when it overlaps the display from 0 to widthPixels and 0
        // to heightPixels. A rect such as (-200,100,-10,300) fails this test, and the view slides
        // out to the right instead.
        boolean isLcdVisible = (targetRect.left < dm.widthPixels && targetRect.right > 0 && targetRect.top < dm.heightPixels && targetRect.bottom > 0);

        if(!isLcdVisible){
            return createDefaultFadeAnimation();
        }

        ValueAnimator animator ;

        float scaleX;
        float scaleY;
        float translationX;
        float translationY;

        Rect visibleRect = new Rect();
        mPhotoDraweeView.getGlobalVisibleRect(visibleRect);
        int yOffset = visibleRect.top;
        visibleRect.offsetTo(0,0);

        RectF rectF;
        // Before the final image is set, the hierarchy bounds are not used. Instead, the preview
        // bitmap is fitted with HolderPlaceBitDrawable.computeFitBounds and centred in the view to
        // estimate what is drawn.
        if(hasImageLoaded()){
            rectF = new RectF();
            GenericDraweeHierarchy genericDraweeHierarchy = (GenericDraweeHierarchy) mPhotoDraweeView.getHierarchy();
            if(genericDraweeHierarchy != null){
                genericDraweeHierarchy.getActualImageBounds(rectF);
            }
        } else {
            Bitmap placeholderBit = ImgCacheManager.getBitmapFromCache(ImgCacheManager.createRequest(mPreviewPath));
            Rect fitBounds = HolderPlaceBitDrawable.computeFitBounds(targetRect, placeholderBit);
            rectF = new RectF(fitBounds);
            // Centring example: a view 1080 wide and a fitted width of 600 give logicLeft = 540 -
            // 300 = 240.
            float logicLeft = visibleRect.width()/2 - rectF.width()/2;
            float logicTop = visibleRect.height() /2 - rectF.height()/2;
            rectF.offsetTo(logicLeft, logicTop);
        }

        // Clips to the view in the same way as createEnterAnimation.
        float rectFLeft = visibleRect.left > rectF.left ? visibleRect.left : rectF.left ;
        float rectFRight = visibleRect.right > rectF.right ? rectF.right : visibleRect.right;
        float rectFTop = visibleRect.top > rectF.top ?  visibleRect.top : rectF.top;
        float rectFBottom = visibleRect.bottom > rectF.bottom ? rectF.bottom : visibleRect.bottom;

        float bitmapLeft = rectFLeft;
        float bitmapTop = rectFTop + yOffset;
        int bitmapWidth = (int)(rectFRight - rectFLeft);
        int bitmapHeight = (int)(rectFBottom + yOffset - bitmapTop);

        // Mirrors the enter geometry: the animation runs from identity to the scale and offset
        // that place the image over targetRect.
        scaleX = targetRect.width()*1.0f / bitmapWidth;
        scaleY = targetRect.height()*1.0f/ bitmapHeight;
        translationX = targetRect.left + targetRect.width() / 2 - (bitmapLeft + bitmapWidth / 2);
        translationY = targetRect.top + targetRect.height() / 2 - (bitmapTop + bitmapHeight / 2);

        PropertyValuesHolder pvhx1 = PropertyValuesHolder.ofFloat("scaleX", 1, scaleX);
        PropertyValuesHolder pvhy1 = PropertyValuesHolder.ofFloat("scaleY", 1, scaleY);
        PropertyValuesHolder pvhTx1 = PropertyValuesHolder.ofFloat("translationX", 0, translationX);
        PropertyValuesHolder pvhTy1 = PropertyValuesHolder.ofFloat("translationY", 0, translationY);

        animator = ObjectAnimator.ofPropertyValuesHolder(mPhotoDraweeView, pvhx1, pvhy1, pvhTx1, pvhTy1).setDuration(ANIM_TIME);
        return animator;
    }

    /**
     * 加载图片
     *
     * @param retryWithNoDebounce 失败重试时为true，此时会重新生成请求
     */
    private void loadImage(boolean retryWithNoDebounce) {
        try {
            // Each build passes the current controller as the old one so Fresco can reuse it.
            // Tap-to-retry is enabled, and the last image is kept when a load fails.
            mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener)
                    .setOldController(mPhotoDraweeView.getController())
                    .setTapToRetryEnabled(true)
                    .setImageRequest(getShowImageRequest(retryWithNoDebounce))
                    .build();
            mPhotoDraweeView.setController(mDraweeController);
        } catch (Exception e) {
            LiteLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * 构建最大2048x2048的resizeRequest
     * mCurrentImageRequest缓存策略：
     *      仅在不存在、或失败重试时才重新生成
     */
    private ImageRequest getShowImageRequest(boolean retryWithNoDebounce){
        // A cached request is reused unless none exists or a retry asks for a fresh one; the last
        // argument is the negation of the retry flag. Sizes are capped at 2048 by 2048.
        if(null == mCurrentImageRequest || retryWithNoDebounce) {
            mCurrentImageRequest = ImgCacheManager.createResizedRequest(mImagePath, 2048, 2048, !retryWithNoDebounce);
        }
        return mCurrentImageRequest;
    }

    /**
     * 刷新为新的imagePath
     * @param newUri
     */
    public void update(String newUri){
        mImagePath = newUri;
        // Clearing the cached request makes loadImage build one for the new path instead of
        // reloading the old one.
        mCurrentImageRequest = null;
        loadImage(false);
    }

    @Override
    public boolean hasImageLoaded() {
        // True once any final image has been set. loaded is never cleared, so it stays true after
        // update starts a new load.
        return (controllerListener == null ? false : controllerListener.isImageLoaded());
    }


    // 大图关闭前的动画
    @Override
    public void beforeDismiss(Rect rect, final ImageViewer.DoBackCallBack callBack) {
        final ValueAnimator animator = createFadeAnimation(rect);
        if(animator == null){//if animator is null, just back, without animation
            if(mContentView != null) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
            callBack.onDone();
            return;
        }
        // The background becomes transparent before the animation starts, so whatever lies behind
        // the page shows while the image shrinks.
        if(mContentView != null){
            mContentView.setBackgroundColor(Color.TRANSPARENT);
        }
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The dismissal callback is delivered only through onAnimationEnd.
                callBack.onDone();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * 保存大图到本地
     * @param context 用来显示toast的ui上下文
     */
    @Override
    public void saveImageToDisk(final Context context) {
        if (context != null) {
            // Saves from a request for the full image path rather than the resized display
            // request, and toasts the outcome on the given context.
            ImgFileUtils.saveImage(context, ImgCacheManager.createRequest(mImagePath), new ImgFileUtils.SaveFileCallBack() {
                @Override
                public void onSuccess(String path) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.multi_save_suc_pic));
                }

                @Override
                public void onFailed(int errorCode, final String errorMessage) {
                    ToastUtils.showToast(context, context.getString(R.string.multi_save_fail_pic));
                }
            });
        } else {
            // Without a context nothing is saved, and the failure toast uses the application-wide
            // context from Platform.
            ToastUtils.showToast(Platform.getContext(), Platform.getContext().getResources().getString(R.string.multi_save_fail_pic));
        }
    }

    @Override
    public void setOnItemClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(View.OnLongClickListener longListener) {
        mLongClickListener = longListener;
    }

    Drawable getResDrawable(int id) {
        Context context = getContext();
        // Returns null when detached; initView calls this only while attached, and
        // loadPreviewImage checks the result for null.
        if (isAdded() && context != null) {
            return ContextCompat.getDrawable(context, id);
        }else{
            return null;
        }
    }

    /**
     * Receives Fresco callbacks for the main controller, tracks whether the final image has been
     * set, and schedules retries on failure.
     */
    class ImageControllerListener extends BaseControllerListener {
        private boolean loaded;

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
            handleFinalImage(id, (ImageInfo) imageInfo, anim);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
            logIntermediateImage(id, (ImageInfo) imageInfo);
        }

        public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
            // loaded is set even when imageInfo is null, so long press and hasImageLoaded take
            // effect in that case too.
            loaded = true;
            // 图片加载成功以后，再设置长按事件
            initLongClickListener();
            if (imageInfo == null || mPhotoDraweeView == null) {
                return;
            }
            mPhotoDraweeView.setEnableDraweeMatrix(true);
            // Gives the zoom view the image's pixel size so its matrix fits that image; animated
            // images then start playing.
            mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            if (animatable != null) {
                animatable.start();
            }
        }
        public void logIntermediateImage(String id, @Nullable ImageInfo imageInfo){
            LiteLogger.error(TAG, String.format("onIntermediateImageSet loading %s", id));
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
            LiteLogger.error(TAG, String.format("onIntermediateImageFailed loading %s", id));
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            LiteLogger.error(TAG, String.format("Error loading %s", id));
            throwable.printStackTrace();
            // Retries only while under MAX_RETRY_NUM and once a controller exists, waiting 50 ms
            // on the main thread; loadImage(true) forces a new request. After three failures, the
            // fourth attempt is the last.
            if (mRetryNum < MAX_RETRY_NUM && mDraweeController != null) {
                mRetryNum ++;
                SchedulerUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(true);
                    }
                }, 50L);
            }
        }

        private boolean isImageLoaded(){
            return loaded;
        }
    }
}
