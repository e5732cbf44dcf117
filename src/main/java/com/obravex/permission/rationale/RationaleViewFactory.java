package com.obravex.permission.rationale;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Creates the view that explains why permissions are asked for again.
 */
public interface RationaleViewFactory {

    RationaleView newRationView(Context context);

    /**
     * A rationale prompt with a confirm and a cancel action.
     */
    interface RationaleView {

        RationaleView setBodyMessage(String msg);

        /**
         * @param clickListener  called on confirm
         * @param cancelListener called on cancel
         */
        RationaleView setListener(View.OnClickListener clickListener, View.OnClickListener cancelListener);

        void showView(FragmentActivity activity);
    }
}
