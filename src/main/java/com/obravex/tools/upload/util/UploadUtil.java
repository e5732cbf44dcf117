/*
 * Declares the loader interface for picking files or images and the callback that reports the
 * picked result. It also answers back presses based on whichever LoadService is held statically.
 */
package com.obravex.tools.upload.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.obravex.baseutil.callbackproxy.CallBackProxy;
import com.obravex.tools.upload.entities.LoadFileResEntity;
import com.obravex.tools.upload.entities.LoadImgResEntity;
import com.obravex.tools.upload.entities.UploadImgParam;
import com.obravex.tools.upload.service.BackPressedListener;
import com.obravex.tools.upload.service.UploadImgService;

public class UploadUtil implements BackPressedListener {

    /**
     * Being static, the reference is shared by every UploadUtil instance, and onBackPressed reads
     * it.
     */
    private static LoadService loadService;

    public interface LoadService {
        /**
         * 初始化文件上传
         */
        void initLoadFile(Activity activity, String acceptTypes, String requestCode, @NonNull final LoadFileCallBack callBack);

        /**
         * 初始化图片上传
         */
        void initLoadImg(FragmentActivity activity, CallBackProxy proxy, @NonNull final UploadImgParam param, @NonNull final LoadFileCallBack callBack);
    }

    public interface LoadFileCallBack {
        int LOAD_FAILED = 3;//加载文件失败
        int TYPE_FILE = 8;// 文件
        int TYPE_IMG = 9;// 图片
        int LOAD_USER_CANCLED = 10;// 用户取消
        void onLoaded(int type, LoadFileResEntity fileResult, LoadImgResEntity imgResult);
    }

    @Override
    public boolean onBackPressed() {
        // Only an UploadImgService consumes the back press, and only while its menu is showing; a
        // null or other service never does, since instanceof is false for null.
        if (loadService instanceof UploadImgService) {
            return ((UploadImgService) loadService).isMenuShowing();
        }
        return false;
    }
}
