/*
 * Confirmation dialog that offers to open a given app: its button text is formatted with the app
 * name, confirming launches the package through LiveShareUtils.openPackage, and cancelling only
 * dismisses. setData must be called before the view is created, because onCreateView reads appName
 * and appPackage.
 */
package com.alibaba.cloudmeeting.live.common.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.obravex.uiskeleton.baseui.BaseDialogFragment;

public class LiveShareOpenAppDialog extends BaseDialogFragment {

    private TextView goBtn;
    private View cancelBtn;
    private String appName;
    private String appPackage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_openapp_dialog, container, false);
        goBtn = rootView.findViewById(R.id.btnAgree);
        cancelBtn = rootView.findViewById(R.id.btnDisAgree);
        goBtn.setText(getResources().getString(R.string.live_share_open_app, appName));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches before dismissing; if the package has no launch intent, no app opens
                // but the dialog still closes.
                LiveShareUtils.openPackage(appPackage);
                dismiss();
            }
        });
        return rootView;
    }

    public void setData(String appName, String appPackage) {
        this.appName = appName;
        this.appPackage = appPackage;
    }
}
