/*
 * Offers an app upgrade to the user and carries it through to installation. doUpdate shows a
 * confirm dialog built from the release info, and its upgrade button starts a download through
 * ApkFileDownloaderImpl. The download callbacks drive a progress dialog and then hand the finished
 * file to the system package installer. mProgressDialog is the state those callbacks share;
 * showDownloadDialog creates it on first use and reuses it afterwards. For a forced update,
 * cancelling either dialog or any download failure sends QuitAppEvent.
 */
package com.alibaba.cloudmeeting.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.upgrade.bean.UpgradeData;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.home.QuitAppEvent;
import com.obravex.apiservice.update.ApkFileDownLoader;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.baseutil.utils.UriUtils;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;
import com.obravex.uikit.widget.fragmentdialog.ProgressBarDialogFragment;

import java.io.File;

public class UpgradeHandler {
  private UpgradeData upgradeData;

  private ProgressBarDialogFragment mProgressDialog;

  public UpgradeHandler(UpgradeData upgradeData) {
    this.upgradeData = upgradeData;
  }

  public void doUpdate(final FragmentActivity activity) {
    // Without release info there is nothing to show, so no dialog appears at all.
    if (upgradeData == null || upgradeData.upgradeReleaseInfo == null) {
      return;
    }
    String title = upgradeData.upgradeReleaseInfo.titleName;
    String description = upgradeData.upgradeReleaseInfo.appModuleDesc;

    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    fragment.setTitle(title);
    fragment.setMessage(description);
    fragment.setRightBtnText(activity.getString(R.string.app_upgrade));
    fragment.setRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpdateImmediately(activity);
      }
    });
    // A forced update gets no left button and is made non-cancelable, so the user can only upgrade
    // or hit the cancel listener, which quits the app.
    if (upgradeData.isForceUpdate()) {
      fragment.setOnCancelListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          quitApp();
        }
      });
      fragment.setCancelable(false);
    } else {
      // An optional update adds a left button; its listener and the cancel listener add no action
      // of their own.
      fragment.setLeftBtnText(activity.getString(R.string.app_upgrade_cancel));
      fragment.setLeftClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
      fragment.setOnCancelListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    }
    DialogHelper.showDialog(activity, fragment, "update_dialog");
  }

  private void quitApp() {
    BundlePlatform.getBundleContext().sendEvent(new QuitAppEvent());
  }

  private void onUpdateImmediately(FragmentActivity fragmentActivity) {
    // Each tap creates a new downloader; only the progress dialog is kept in a field.
    ApkFileDownLoader apkDown = new ApkFileDownloaderImpl();
    apkDown.downloadApk(fragmentActivity, upgradeData, new ApkFileDownLoader.DownloadCallback() {
      @Override
      public void onProgress(int progress) {
        // Progress reported before onStartDownload has created the dialog is dropped.
        if (mProgressDialog != null) {
          mProgressDialog.setProgress(progress);
        }
      }

      @Override
      public void onStartDownload(FragmentActivity fragmentActivity, boolean b, ApkFileDownLoader apkFileDownLoader) {
        showDownloadDialog(fragmentActivity, apkFileDownLoader, upgradeData.isForceUpdate());
      }

      @Override
      public void onCompleted(File downFile) {
        dismissDownloadDialog();
        // Installation is attempted only when the file exists; a null or missing file just closes
        // the dialog.
        if (downFile != null && downFile.exists()) {
          installApk(com.obravex.baseutil.Platform.getContext(), downFile);
        }
      }

      @Override
      public void onFailed(int reason, String msg) {
        // reason 1: download cancelled, no toast
        if (reason != ApkFileDownLoader.DownloadCallback.EVENT_USER_CANCEL && !TextUtils.isEmpty(msg)) {
          ToastUtils.showToast(com.obravex.baseutil.Platform.getContext(), msg);
        }
        // The dialog is closed on every failure, whether or not a toast was shown, and a forced
        // update then quits the app.
        dismissDownloadDialog();
        if (upgradeData != null && upgradeData.isForceUpdate()) {
          quitApp();
        }
      }
    });
  }

  void showDownloadDialog(FragmentActivity activity, final ApkFileDownLoader downLoader, final boolean forceUpdate) {
    if (activity == null) {
      return;
    }
    // The fragment is reused, so each show resets progress to 0 and rewires the button to the
    // current downloader and force flag.
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressBarDialogFragment();
    }

    mProgressDialog.setMessage(activity.getString(R.string.update_downloading_apk));
    mProgressDialog.setBtnText(activity.getString(R.string.common_cancel));
    mProgressDialog.setProgress(0);
    mProgressDialog.setProgressNumberFormat("");
    mProgressDialog.setIndeterminate(false);
    mProgressDialog.setOnButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mProgressDialog.dismissAllowingStateLoss();
        if (downLoader != null) {
          downLoader.cancel();
        }
        if (forceUpdate) {
          quitApp();
        }
      }
    });
    // Being non-cancelable leaves the button as the only way out; it cancels the download and,
    // when forced, quits.
    mProgressDialog.setCancelable(false);
    DialogHelper.showDialog(activity, mProgressDialog, "downloading_dialog");
  }

  void dismissDownloadDialog() {
    // Exceptions from dismissing are swallowed so the completion or failure callback carries on;
    // dismissAllowingStateLoss also permits dismissal after the activity has saved its state.
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismissAllowingStateLoss();
      }
    } catch (Exception e) {
    }
  }

  /**
   * 安装apk
   *
   * @param context
   * @param apkFile apk文件对象
   */
  protected static void installApk(Context context, final File apkFile) {
    // A null context falls back to Platform.getContext(), which is also what onCompleted passes.
    if (context == null) {
      context = Platform.getContext();
    }
    final Context finalContext = context;
    SchedulerUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may be an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          Uri contentUri = UriUtils.fileToContentUri(finalContext, apkFile);
          intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
          intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        }
        finalContext.startActivity(intent);
      }
    });

  }

}
