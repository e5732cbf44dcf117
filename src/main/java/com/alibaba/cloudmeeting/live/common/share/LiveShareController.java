/*
 * Drives the share flow of a live event. Tapping the SMS item opens the SMS composer with the
 * invite text. Tapping an installed app shows a preview dialog that saves the share image,
 * followed by a dialog offering to open that app. Each completed path reports its channel to the
 * server through ShareRepository.reportShareResult. The activity from the latest click is kept for
 * showing dialogs. Reporting uses the LiveDetailData given to setLiveDetailData, not the data
 * passed with each click.
 */
package com.alibaba.cloudmeeting.live.common.share;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.obravex.baseutil.Platform;
import com.obravex.network.Network;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 分享逻辑抽取
 */
public class LiveShareController {
    public static final String WEIBO = "WEIBO";
    public static final String WEXIN = "WEXIN";
    public static final String DINGTALK = "DINGTALK";
    public static final String QQ = "QQ";
    public static final String COPY_LINK = "COPY_LINK";
    public static final String COPY_PASSWORD = "COPY_PASSWORD";
    public static final String COPY_INFO = "COPY_INFO";
    public static final String SMS = "SMS";
    /**
     * Package value that marks the SMS item; it is matched before the install check.
     */
    public static final String SMS_PACKAGE = "sms_place_holder";


    private FragmentActivity activity;
    private LiveDetailData liveDetailData;
    /**
     * Set after the first successful image save and never reset, so later clicks on installed apps
     * go straight to the open-app dialog.
     */
    private boolean imageSaved = false;

    /**
     * Only this data is used when reporting shares; if it is never set, onLiveShared sends
     * nothing.
     */
    public void setLiveDetailData(LiveDetailData data) {
        this.liveDetailData = data;
    }

    public void onShareItemClick(LiveShareFragment.AppShareItem item, LiveDetailData data, FragmentActivity activity) {
        if (item == null || TextUtils.isEmpty(item.getAppPackage())) {
            return;
        }
        // Stored before branching because onSMSItemClick and both dialogs show through this field.
        this.activity = activity;
        if (SMS_PACKAGE.equals(item.getAppPackage())) {
            onSMSItemClick(data);
            return;
        }
        // 先判断手机是否安装了该app
        if (LiveShareUtils.isPackageInstalled(item.getAppPackage())) {
            if (imageSaved) {
                showOpenAppDialog(item);
            } else {
                showShareImageFragment(data, item);
            }
        } else {
            // Example: if the item's package is not in the installed list, the user sees a toast
            // built from live_share_no_app and the item title, and no share is reported.
            ToastUtils.showToast(Platform.getContext(), Platform.getContext().getResources().getString(R.string.live_share_no_app, item.getAppTitle()));
        }
    }


    private void onSMSItemClick(LiveDetailData data) {
        if (data != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", data.getInviteInfo());
            if (sendIntent.resolveActivity(Platform.getContext().getPackageManager()) != null) {
                activity.startActivity(sendIntent);
            } else {
                ToastUtils.showToastRes(Platform.getContext(), R.string.error_system);
            }
        }
        // Reported even when data is null or no SMS app resolves, since this call sits outside
        // both checks.
        onLiveShared(LiveShareController.SMS);
    }

    private void showShareImageFragment(LiveDetailData data, final LiveShareFragment.AppShareItem item) {
        if (data == null || item == null) {
            return;
        }

        final ShareImgPreviewFragment imgPreviewFragment = new ShareImgPreviewFragment();
        imgPreviewFragment.setData(data.getShareImg(), new ShareImgPreviewFragment.ImageSaveCompleteListener() {
            @Override
            public void onImageSaveComplete(String path) {
                imageSaved = true;
                imgPreviewFragment.dismiss();
                showOpenAppDialog(item);
            }

            @Override
            public void onImageSaveFail(int errorCode, String errorMsg) {

            }
        });
        DialogHelper.showDialog(activity, imgPreviewFragment, "image");
    }

    private void showOpenAppDialog(LiveShareFragment.AppShareItem item) {
        if (item == null) {
            return;
        }
        LiveShareOpenAppDialog dialog = new LiveShareOpenAppDialog();
        dialog.setData(item.getAppTitle(), item.getAppPackage());
        DialogHelper.showDialog(activity, dialog, "openapp");
        String channel = getChannel(item.getAppPackage());
        // The share is reported as soon as the dialog is shown, before the user chooses to open
        // the app; unknown packages report an empty channel.
        onLiveShared(channel);
    }

    /**
     * Maps four known package names to channel constants; any other package returns an empty
     * string.
     */
    private String getChannel(String appPackage) {
        if ("com.alibaba.android.rimet".equals(appPackage)) {
            return DINGTALK;
        } else if ("com.tencent.mm".equals(appPackage)) {
            return WEXIN;
        } else if ("com.tencent.mobileqq".equals(appPackage)) {
            return QQ;
        } else if ("com.sina.weibo".equals(appPackage)) {
            return WEIBO;
        } else {
            return "";
        }
    }

    public void onLiveShared(String channel) {
        ShareRepository shareRepository = Network.getRetrofit("Auth").create(ShareRepository.class);
        if (liveDetailData != null) {
            // Sends the POST on the io scheduler and observes on the main thread; the reply and
            // any error are ignored.
            shareRepository.reportShareResult(liveDetailData.getLiveUUID(), channel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String s) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
