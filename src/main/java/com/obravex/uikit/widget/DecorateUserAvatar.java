/*
 * Lays out a user avatar with an optional decoration image, both loaded through
 * RetryableDraweeWrapperView. The constructor reads sizes, margins and placeholder ids from XML
 * attributes, inflates the child layout and applies them once through initData. Two margin sets
 * are kept: the decorated set centres the avatar horizontally inside the decoration, and the
 * origin set pins it to the left while the decoration is hidden. The public setters switch between
 * the two sets, and the avatar setters hide the whole widget when given an empty address.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obravex.imgcache.ui.RetryableDraweeWrapperView;
import com.obravex.uikit.R;
import com.obravex.uikit.util.UIHelper;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * 带有装饰的头像控件
 */
public class DecorateUserAvatar extends RelativeLayout {

    /**
     * Default avatar edge in dp; the ratio constants below are multiplied by the avatar size in
     * pixels to give the default decoration size and avatar margins.
     */
    private static final int AVATAR_DEFAULT_SIZE = 40;
    private static final float DECORATE_DEFAULT_WIDTH_RATIO = 1.5f;
    private static final float DECORATE_DEFAULT_HEIGHT_RATIO = 1.6f;
    private static final float AVATAR_DEFAULT_MARGIN_LEFT_RIGHT_RATIO = 0.25f;
    private static final float AVATAR_DEFAULT_MARGIN_TOP_RATIO = 0.4f;
    private static final float AVATAR_DEFAULT_MARGIN_BOTTOM_RATIO = 0.2f;

    private RetryableDraweeWrapperView mUserAvatar;
    private RetryableDraweeWrapperView mDecorateImage;

    private int mAvatarSize;

    private int mDecorateWidth;
    private int mDecorateHeight;

    /**
     * Margins used while the decoration is shown, applied with centre-horizontal gravity.
     */
    private int mAvatarMarginLeft;
    private int mAvatarMarginTop;
    private int mAvatarMarginRight;
    private int mAvatarMarginBottom;

    /**
     * Margins used while the decoration is hidden, applied with left gravity.
     */
    private int mAvatarMarginLeftOrigin;
    private int mAvatarMarginTopOrigin;
    private int mAvatarMarginRightOrigin;
    private int mAvatarMarginBottomOrigin;

    @DrawableRes
    private int mAvatarPlaceholderImageId;
    @DrawableRes
    private int mDecoratePlaceholderImageId;

    public DecorateUserAvatar(Context context) {
        this(context, null);
    }

    public DecorateUserAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorateUserAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DecorateUserAvatar);
        // The avatar size must be read first because the defaults below are derived from it.
        // Example: 40dp at density 2 gives 80px, so the decoration defaults to 120 by 128px and
        // the margins to 20 left and right, 32 top and 16 bottom.
        mAvatarSize = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarSize,
                UIHelper.dpToPx(context, AVATAR_DEFAULT_SIZE));
        mDecorateWidth = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_decorateWidth,
                Math.round(mAvatarSize * DECORATE_DEFAULT_WIDTH_RATIO));
        mDecorateHeight = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_decorateHeight,
                Math.round(mAvatarSize * DECORATE_DEFAULT_HEIGHT_RATIO));
        mAvatarMarginLeft = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginLeft,
                Math.round(mAvatarSize * AVATAR_DEFAULT_MARGIN_LEFT_RIGHT_RATIO));
        mAvatarMarginTop = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginTop,
                Math.round(mAvatarSize * AVATAR_DEFAULT_MARGIN_TOP_RATIO));
        mAvatarMarginRight = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginRight,
                Math.round(mAvatarSize * AVATAR_DEFAULT_MARGIN_LEFT_RIGHT_RATIO));
        mAvatarMarginBottom = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginBottom,
                Math.round(mAvatarSize * AVATAR_DEFAULT_MARGIN_BOTTOM_RATIO));
        // Unlike the decorated margins, this default comes from the fixed 40dp size rather than
        // avatarSize, so at density 2 it stays 20px even for a larger avatar; the other origin
        // margins default to zero.
        mAvatarMarginLeftOrigin = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginLeftOrigin,
                Math.round(UIHelper.dpToPx(context, AVATAR_DEFAULT_SIZE) * AVATAR_DEFAULT_MARGIN_LEFT_RIGHT_RATIO));
        mAvatarMarginTopOrigin = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginTopOrigin,
                0);
        mAvatarMarginRightOrigin = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginRightOrigin,
                0);
        mAvatarMarginBottomOrigin = typedArray.getDimensionPixelSize(R.styleable.DecorateUserAvatar_avatarMarginBottomOrigin,
                0);
        mAvatarPlaceholderImageId = typedArray.getResourceId(R.styleable.DecorateUserAvatar_avatarPlaceHolderImage,
                R.drawable.user_logo_holder_2x);
        mDecoratePlaceholderImageId = typedArray.getResourceId(R.styleable.DecorateUserAvatar_decoratePlaceHolderImage,
                R.drawable.ic_decorate_image);
        // Every attribute is copied into a field before recycling, since the TypedArray must not
        // be read afterwards.
        typedArray.recycle();

        // Inflated without a parent and then added as this layout's child; both image views are
        // looked up on the inflated root.
        View rootView = View.inflate(context, R.layout.view_user_avatar, null);
        mUserAvatar = (RetryableDraweeWrapperView) rootView.findViewById(R.id.dv_avatar);
        mDecorateImage = (RetryableDraweeWrapperView) rootView.findViewById(R.id.decorate_image);

        addView(rootView);

        // Runs only after the children exist, because it rewrites their layout params.
        initData();
    }

    /**
     * Starts in the decorated state: the avatar gets the decorated margins before any decoration
     * image has been set.
     */
    private void initData() {
        setViewSize(mUserAvatar, mAvatarSize, mAvatarSize);
        setMargin(mUserAvatar, mAvatarMarginLeft, mAvatarMarginTop, mAvatarMarginRight, mAvatarMarginBottom);
        setViewSize(mDecorateImage, mDecorateWidth, mDecorateHeight);
        setPlaceHolderDrawable(mUserAvatar, UIHelper.getDrawable(getContext(), mAvatarPlaceholderImageId));
        setPlaceHolderDrawable(mDecorateImage, UIHelper.getDrawable(getContext(), mDecoratePlaceholderImageId));
    }

    /**
     * The cast requires the view's params to be FrameLayout.LayoutParams, as given by its parent
     * in the inflated layout; any other params type throws ClassCastException. Calling
     * setLayoutParams again makes the change trigger a new layout.
     */
    private void setViewSize(View view, int w, int h) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The same drawable serves as the placeholder, failure and retry image, so a failed load looks
     * like an unloaded one. Nothing is set if the view has no hierarchy.
     */
    private void setPlaceHolderDrawable(RetryableDraweeWrapperView view, Drawable placeHolder) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setPlaceholderImage(placeHolder);
            hierarchy.setFailureImage(placeHolder);
            hierarchy.setRetryImage(placeHolder);
        }
    }

    private void setMargin(View view, int left, int top, int right, int bottom) {
        setMargin(view, left, top, right, bottom, Gravity.CENTER_HORIZONTAL);
    }

    private void setMargin(View view, int left, int top, int right, int bottom, int gravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = gravity;
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Besides showing or hiding the decoration, this moves the avatar: VISIBLE restores the
     * centred decorated margins, while INVISIBLE or GONE apply the origin margins with left
     * gravity.
     */
    private void setDecorateImageVisibility(int visibility) {
        mDecorateImage.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setMargin(mUserAvatar, mAvatarMarginLeft, mAvatarMarginTop, mAvatarMarginRight, mAvatarMarginBottom);
        } else {
            setMargin(mUserAvatar, mAvatarMarginLeftOrigin, mAvatarMarginTopOrigin,
                    mAvatarMarginRightOrigin, mAvatarMarginBottomOrigin, Gravity.LEFT);
        }
    }

    /**
     * An empty or null string hides this whole widget, not just the avatar; a non-empty one makes
     * it visible again before loading.
     */
    public void setImageURI(String url) {
        if (TextUtils.isEmpty(url)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            mUserAvatar.setImageURI(url);
        }
    }

    public void setImageURI(Uri uri) {
        if (uri == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            mUserAvatar.setImageURI(uri);
        }
    }

    /**
     * An empty address hides only the decoration and shifts the avatar to its origin margins; the
     * avatar keeps its current image.
     */
    public void setDecorateImage(String url) {
        if (TextUtils.isEmpty(url)) {
            setDecorateImageVisibility(View.GONE);
        } else {
            setDecorateImageVisibility(View.VISIBLE);
            mDecorateImage.setImageURI(url);
        }
    }

    public void setDecorateImage(Uri uri) {
        if (uri == null) {
            setDecorateImageVisibility(View.GONE);
        } else {
            setDecorateImageVisibility(View.VISIBLE);
            mDecorateImage.setImageURI(uri);
        }
    }

    /**
     * Shows the widget unconditionally, unlike the URI setters, and leaves the decoration state
     * untouched.
     */
    public void setUserAvatarResId(@DrawableRes int resId) {
        setVisibility(View.VISIBLE);
        mUserAvatar.setImageResource(resId);
    }

    /**
     * Always switches to the decorated layout, whatever the resource id.
     */
    public void setDecorateResId(@DrawableRes int resId) {
        setDecorateImageVisibility(View.VISIBLE);
        mDecorateImage.setImageResource(resId);
    }
}
