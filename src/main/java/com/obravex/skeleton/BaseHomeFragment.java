/*
 * Gives home screens a shared frame: a title bar from a view stub, plus content that each subclass
 * supplies. onCreateView inflates the root frame, inflates the stub at once so the title bar
 * fields get set, then adds the subclass content to the root above it.
 */
package com.obravex.skeleton;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravex.thanos.appbase.R;
import com.obravex.uiskeleton.baseui.BaseFragment;

public abstract class BaseHomeFragment extends BaseFragment {

    private FrameLayout contentRootView;

    protected View mContentView;

    protected ImageView mBlueBkImage;
    protected TextView mTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root must be stored before the stub is inflated, because the inflate listener looks
        // up the title container through it.
        contentRootView = (FrameLayout) inflater.inflate(R.layout.layout_base_home_fragment, null);
        initCommonLayout((ViewStub) contentRootView.findViewById(R.id.commonBaseViewStub));
        mContentView = inflateContentView(inflater, contentRootView);
        // The returned view must not have a parent yet, because addView refuses a view that
        // already has one.
        contentRootView.addView(mContentView);
        return contentRootView;
    }

    private void initCommonLayout(ViewStub stub) {
        // The listener is set before inflate so that it runs during the inflate call below; the
        // fields it fills stay null until then.
        stub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mBlueBkImage = inflated.findViewById(R.id.blueBk);
                applyDefaultTitleBarBackground(mBlueBkImage);
                mTitle = inflated.findViewById(R.id.title);
                if (enableTitleBar()) {
                    if (!TextUtils.isEmpty(getFragmentTitle())) {
                        mTitle.setText(getFragmentTitle());
                    }
                } else {
                    // When the title bar is disabled, only its container is hidden; the background
                    // image was still made visible above.
                    contentRootView.findViewById(R.id.titleContainer)
                            .setVisibility(View.GONE);
                }
            }
        });
        stub.inflate();
    }

    protected void applyDefaultTitleBarBackground(ImageView titleBarBackImage) {
        titleBarBackImage.setImageResource(R.drawable.home_top_bk_2);
        titleBarBackImage.setVisibility(View.VISIBLE);
    }

    protected boolean enableTitleBar() {
        return true;
    }

    /**
     * Fragment的标题，用于一般标题头显示
     *
     * @return 可以为null
     */
    @Nullable
    protected abstract String getFragmentTitle();


    /**
     * 子类实现段，填写各具体fragment的 UI
     *
     * @return 不会为空
     */
    protected abstract View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

}
