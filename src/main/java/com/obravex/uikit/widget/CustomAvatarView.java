/*
 * Shows an avatar using two children inflated from a layout: an image view given a colour drawable
 * as its background and a view that loads an image from a URI. The setAvatarInfo methods take a
 * drawable, a URI, or both. The colour view stays visible until the loader reports the final image
 * set, and then it is hidden. setAvatarUrl instead hides it at once. Clicks on either child go to
 * a single listener with a constant naming the child that was hit.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obravex.imgcache.ui.SimpleDraweeWrapperView;
import com.obravex.uikit.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomAvatarView extends RelativeLayout implements View.OnClickListener {
    private OnAvatarClickListener mListener;
    private ImageView mColorView;
    private SimpleDraweeWrapperView mUrlView;

    /**
     * Passed to OnAvatarClickListener: 3 for the colour child, 4 for the URL child.
     */
    public static final int TYPE_AVATAR_COLOR = 3;
    public static final int TYPE_AVATAR_URL = 4;

    public CustomAvatarView(Context context) {
        this(context, null);
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must hold children with ids avatar_color and avatar_url, because the casts
        // and listener setup below depend on them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_avatar, this);
        mColorView = (ImageView) findViewById(R.id.avatar_color);
        mUrlView = (SimpleDraweeWrapperView) findViewById(R.id.avatar_url);
        mColorView.setOnClickListener(this);
        mUrlView.setOnClickListener(this);
    }

    private void setImageUri(final Uri uri) {
        // set listener
        mUrlView.setControllerListener(uri, new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // The image info is cast to the image pipeline's ImageInfo before being handed on.
                hideColorView(id, (ImageInfo) imageInfo, animatable);
            }

            public void hideColorView(String id, ImageInfo imageInfo, Animatable animatable) {
                mColorView.setVisibility(INVISIBLE);
            }
        });
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        mListener = listener;
    }

    public void setAvatarInfo(Drawable colorDrawable, String uri) {
        // A null drawable leaves the colour view's earlier background and visibility as they were.
        if (null != colorDrawable) {
            mColorView.setBackgroundDrawable(colorDrawable);
            mColorView.setVisibility(VISIBLE);
        }

        // Strings that are empty or lack "//" hide the URL view instead of loading.
        if (!TextUtils.isEmpty(uri) && uri.contains("//")) {
            mUrlView.setVisibility(VISIBLE);
            setImageUri(Uri.parse(uri));
        } else {
            mUrlView.setVisibility(GONE);
        }
    }

    public void setAvatarInfo(Drawable colorDrawable, Uri uri) {
        if (null != colorDrawable) {
            mColorView.setBackgroundDrawable(colorDrawable);
            mColorView.setVisibility(VISIBLE);
        }

        if (null != uri) {
            mUrlView.setVisibility(VISIBLE);
            setImageUri(uri);
        } else {
            mUrlView.setVisibility(GONE);
        }
    }

    /**
     * A null URI does nothing. Otherwise the image is loaded without the listener, so the colour
     * view is hidden up front.
     */
    public void setAvatarUrl(Uri uri) {
        if (null != uri) {
            mColorView.setVisibility(INVISIBLE);
            mUrlView.setVisibility(VISIBLE);
            mUrlView.setImageURI(uri);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are ignored until a listener is set.
        if (null == mListener) {
            return;
        }
        if (id == R.id.avatar_url) {
            mListener.onAvatarClicked(this, TYPE_AVATAR_URL);
        } else if (id == R.id.avatar_color) {
            mListener.onAvatarClicked(this, TYPE_AVATAR_COLOR);
        }
    }

    public interface OnAvatarClickListener {
        /**
         * The annotation has no members and SOURCE retention, so it only marks the int parameter
         * in source.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ViewType {

        }

        void onAvatarClicked(View view, @ViewType int type);
    }



}
