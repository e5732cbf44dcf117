/*
 * Adapts ConfirmDialogFragment to the RationaleView interface. Chained setters map onto its
 * fields, with confirm on the right button and cancel on the left, and showView shows it under a
 * fixed tag.
 */
package com.obravex.permission.rationale;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class DefaultRationaleView extends ConfirmDialogFragment
        implements RationaleViewFactory.RationaleView {


    public RationaleViewFactory.RationaleView setConfirmText(String msg) {
        setRightBtnText(msg);
        return this;
    }

    public RationaleViewFactory.RationaleView setCancelText(String msg) {
        setLeftBtnText(msg);
        return this;

    }

    @Override
    public RationaleViewFactory.RationaleView setBodyMessage(String msg) {
        setMessage(msg);
        return this;
    }

    @Override
    public RationaleViewFactory.RationaleView setListener(View.OnClickListener clickListener, View.OnClickListener cancelListener) {
        setRightClickListener(clickListener);
        setLeftClickListener(cancelListener);
        return this;
    }

    @Override
    public void showView(FragmentActivity activity) {
        // Returns without showing anything when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), "rationale_view");
    }


}
