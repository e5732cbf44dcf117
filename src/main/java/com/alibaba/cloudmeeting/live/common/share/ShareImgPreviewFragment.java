/*
 * Dialog that previews a share image from a URL and, when the save button is tapped, requests
 * external storage write permission and saves the image to disk. setData supplies the URL and an
 * ImageSaveCompleteListener before the view is built. onCreateView loads the image, and the click
 * handler leads to saveImageToDisk. Each outcome shows a toast and is forwarded to the listener:
 * the saved file path on success, or an error code and message on failure, with -1 for a denied
 * permission.
 */
package com.alibaba.cloudmeeting.live.common.share;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmeeting.live.R;
import com.obravex.baseutil.Platform;
import com.obravex.imageviewer.utils.ImgFileUtils;
import com.obravex.imgcache.ui.RetryableDraweeWrapperView;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.RationaleCallBack;
import com.obravex.permission.listener.PermissionListener;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uiskeleton.baseui.BaseDialogFragment;
import com.zhihu.matisse.utils.FrescoUtil;

import java.util.List;

public class ShareImgPreviewFragment extends BaseDialogFragment {

    /**
     * Receives the save result; LiveShareController uses success to dismiss this dialog and
     * continue to the open-app step.
     */
    public interface ImageSaveCompleteListener {
        void onImageSaveComplete(String path);

        void onImageSaveFail(int errorCode, String message);
    }

    private RetryableDraweeWrapperView shareImg;
    private View saveBtn;
    private String imageUrl;
    private ImageSaveCompleteListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_img_preview, container, false);
        shareImg = rootView.findViewById(R.id.shareImg);
        saveBtn = rootView.findViewById(R.id.saveBtn);
        // An empty URL leaves the view without an image, but the save button still works.
        if (!TextUtils.isEmpty(imageUrl)) {
            shareImg.setImageURI(Uri.parse(imageUrl));
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestPermissions(new PermissionListener() {
                    @Override
                    public void onPermissionChecked(List<PermissonResult> permittedResults, List<PermissonResult> rejectedResults) {
                        // Saving proceeds if any permission was granted; since only write storage
                        // is requested, that means write storage was granted.
                        if (permittedResults != null && permittedResults.size() > 0) {
                            saveImageToDisk(getActivity());
                        } else {
                            ToastUtils.showToastRes(getActivity(), R.string.live_share_save_no_permission);
                            if (null != listener) {
                                listener.onImageSaveFail(-1, "no permission");
                            }
                        }
                    }

                    @Override
                    public void onShouldShowRationale(String[] permissions, RationaleCallBack callBack) {
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        return rootView;
    }


    public void setData(String imgUrl, ImageSaveCompleteListener listener) {
        this.imageUrl = imgUrl;
        this.listener = listener;
    }

    public void saveImageToDisk(Context context) {
        // getActivity() is null once the fragment is detached, so a late permission result only
        // shows a failure toast through the platform context and does not notify the listener.
        if (context == null) {
            ToastUtils.showToast(Platform.getContext(), Platform.getContext().getResources().getString(R.string.live_share_save_img_fail));
            return;
        }
        // The image request is built from the same URL shown in the preview; the outcome arrives
        // through SaveFileCallBack.
        ImgFileUtils.saveImage(context, FrescoUtil.createImageRequest(imageUrl), new ImgFileUtils.SaveFileCallBack() {
            @Override
            public void onSuccess(String filePath) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.live_share_save_img_success));
                if (null != listener) {
                    listener.onImageSaveComplete(filePath);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                ToastUtils.showToast(context, context.getString(R.string.live_share_save_img_fail));
                if (null != listener) {
                    listener.onImageSaveFail(errorCode, errorMsg);
                }
            }
        });
    }
}
