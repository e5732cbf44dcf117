/*
 * Builds the share sheet in code when the view is created: five fixed app rows, followed by copy
 * rows only when live details are present. setLiveDetail must be called before the view is
 * created, because onCreateView checks liveDetail once to decide which copy rows exist. The same
 * detail is also handed to LiveShareController. App rows pass the click to the controller. Copy
 * rows put text on the clipboard, show a toast and report their channel to the controller. App
 * rows, copy rows and the cancel button all dismiss the sheet afterwards.
 */
package com.alibaba.cloudmeeting.live.common.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.obravex.baseutil.utils.ClipboardUtils;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.baseui.BaseDialogFragment;

/**
 * Share sheet of a live: one row per app the live can be shared to (handed to
 * LiveShareController), and rows that copy the link, the invitation or the password.
 */
public class LiveShareFragment extends BaseDialogFragment {

    /**
     * An app the live can be shared to: its title and package.
     */
    public static class AppShareItem {
        private final String appTitle;
        private final String appPackage;

        public AppShareItem(String appTitle, String appPackage) {
            this.appTitle = appTitle;
            this.appPackage = appPackage;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public String getAppPackage() {
            return appPackage;
        }
    }

    /**
     * Created with the fragment; setLiveDetail gives it the same detail that liveDetail holds.
     */
    private final LiveShareController shareController = new LiveShareController();
    /**
     * Null until setLiveDetail is called; while it is null, onCreateView adds no copy rows.
     */
    private LiveDetailData liveDetail;

    public LiveShareFragment setLiveDetail(LiveDetailData liveDetail) {
        this.liveDetail = liveDetail;
        shareController.setLiveDetailData(liveDetail);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_share, container, false);
        LinearLayout appList = rootView.findViewById(R.id.shareAppList);
        addApp(inflater, appList, new AppShareItem(getString(R.string.live_share_app_wechat), "com.tencent.mm"));
        addApp(inflater, appList, new AppShareItem(getString(R.string.live_share_app_dingtalk), "com.alibaba.android.rimet"));
        addApp(inflater, appList, new AppShareItem(getString(R.string.live_share_app_qq), "com.tencent.mobileqq"));
        addApp(inflater, appList, new AppShareItem(getString(R.string.live_share_app_weibo), "com.sina.weibo"));
        // SMS goes through the same app-row path, keyed by the controller's constant instead of an
        // app package.
        addApp(inflater, appList, new AppShareItem(getString(R.string.live_share_app_sms), LiveShareController.SMS_PACKAGE));
        if (liveDetail != null) {
            addCopy(inflater, appList, R.string.live_share_copy_link, liveDetail.getShareUrl(), LiveShareController.COPY_LINK);
            addCopy(inflater, appList, R.string.live_share_copy_info, liveDetail.getInviteInfo(), LiveShareController.COPY_INFO);
            // The password row appears only for lives that need a password, so there are two or
            // three copy rows.
            if (liveDetail.needPassword()) {
                addCopy(inflater, appList, R.string.live_share_copy_password, liveDetail.getPassword(), LiveShareController.COPY_PASSWORD);
            }
        }
        // dismissAllowingStateLoss still dismisses after the state has been saved, where dismiss
        // would throw.
        rootView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return rootView;
    }

    private void addApp(LayoutInflater inflater, LinearLayout list, AppShareItem item) {
        // Inflating with attachToRoot false takes layout params from the list; the row is then
        // added by hand below.
        TextView row = (TextView) inflater.inflate(R.layout.item_live_share, list, false);
        row.setText(item.getAppTitle());
        row.setOnClickListener(v -> {
            // liveDetail is read when the row is clicked, so it reflects the latest setLiveDetail
            // call.
            shareController.onShareItemClick(item, liveDetail, getActivity());
            dismissAllowingStateLoss();
        });
        list.addView(row);
    }

    private void addCopy(LayoutInflater inflater, LinearLayout list, int title, String text, String channel) {
        TextView row = (TextView) inflater.inflate(R.layout.item_live_share, list, false);
        row.setText(title);
        row.setOnClickListener(v -> {
            // text is the value captured when the row was built, not one read again at click time.
            ClipboardUtils.copyText(v.getContext(), text);
            ToastUtils.showToastRes(v.getContext(), R.string.live_share_copied);
            // Reported after the copy, with the row's channel; for example, the link row sends
            // COPY_LINK.
            shareController.onLiveShared(channel);
            dismissAllowingStateLoss();
        });
        list.addView(row);
    }
}
