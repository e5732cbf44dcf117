package com.obravex.h5plugin.provider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alipay.mobile.nebula.provider.H5ViewProvider;

/**
 * Views the H5 container shows inside a page.
 */
public class H5ViewProviderImpl implements H5ViewProvider {

    /**
     * A white cover with a centred spinner; the container hides it once the page has loaded.
     */
    @Override
    public View createLoadingView(Context context) {
        FrameLayout cover = new FrameLayout(context);
        cover.setBackgroundColor(Color.WHITE);
        // Taps on the cover go nowhere until the page shows.
        cover.setClickable(true);
        cover.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return cover;
    }
}
