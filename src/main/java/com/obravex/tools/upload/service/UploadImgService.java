/*
 * Runs one image pick for a caller. An action sheet offers the camera or the gallery, asks for the
 * matching permission, and the chosen image comes back through onActivityResult under request code
 * 15 (camera) or 14 (gallery). The image is copied into a private cache folder, optionally cropped
 * under request code 16, and compressed. It is then uploaded, Base64-encoded or handed back as a
 * file URL. Most paths end in notifyError or notifySuccess, which fill the shared static result,
 * call the static callback and reset the instance, while the nested TempFileUtil does the file
 * work inside background runnables and reports back through small callback interfaces.
 */
package com.obravex.tools.upload.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;

import com.obravex.baseutil.callbackproxy.CallBackProxy;
import com.obravex.baseutil.callbackproxy.CallBackProxyFactory;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.baseutil.utils.UriUtils;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultListener;
import com.obravex.permission.listener.DefaultSingleListener;
import com.obravex.tools.upload.entities.LoadImgResEntity;
import com.obravex.tools.upload.entities.UploadEntity;
import com.obravex.tools.upload.entities.UploadImgParam;
import com.obravex.tools.upload.util.FileCompressTask;
import com.obravex.tools.upload.util.UploadUtil;
import com.obravex.uikit.component.actionsheet.ActionSheetMenu;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uploader.R;
import com.zhihu.matisse.ImageSelectUtil;
import com.zhihu.matisse.Matisse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is both the LoadService entry point and the ActivityCallBack that receives the
 * gallery, camera and crop results it starts itself.
 */
public class UploadImgService implements CallBackProxy.ActivityCallBack, UploadUtil.LoadService {
    private FragmentActivity activity;
    private UploadImgParam imgParam;
    private ActionSheetMenu actionSheet;
    private Uri imageUri; // 拍照/编辑后的图片uri
    /**
     * Path of the last file made by buildTempUri; it is reused when a temp file is asked for with
     * no name, and resetState clears it.
     */
    private String tempPath = null;
    private String imagePath; // 拍照/编辑后的原始图片地址(路径)
    private String compressedPath; // 压缩后的图片地址(路径)
    private String fileName; // 拍照/编辑后的原始图片地址的文件名
    /**
     * Static, so one result object and one callback are shared by all instances; each initLoadImg
     * call replaces both, and resetState does not clear them.
     */
    private static LoadImgResEntity loadResult;
    private static UploadUtil.LoadFileCallBack loadCallback;

    /**
     * Does nothing; only initLoadImg starts a flow in this class.
     */
    @Override
    public void initLoadFile(Activity activity, String type, String key, @NonNull UploadUtil.LoadFileCallBack callBack) {

    }

    /**
     * The cache folder and a fresh result object are set up before the null check, so notifyError
     * has a result to fill. The activity field must be set before showActionSheet, which reads its
     * strings from this.activity rather than from its argument.
     */
    @Override
    public void initLoadImg(FragmentActivity activity, CallBackProxy callBackProxy, @NonNull UploadImgParam params, @NonNull UploadUtil.LoadFileCallBack callback) {
        TempFileUtil.initCacheDir(activity);
        loadResult = new LoadImgResEntity();

        //no parameter error
        if (params == null) {
            // Code 3 is the code this class uses for bad parameters and internal errors.
            notifyError(3, "upload img params cannot be null");
            return;
        }
        imgParam = params;
        loadCallback = callback;
        this.activity = activity;
        // Creates the cache folder if it is missing; failures are swallowed here, and getTempFile
        // tries to create it again later.
        TempFileUtil.ensureCacheDir();

        //show action sheet
        showActionSheet(activity);
    }

    @Override
    public boolean onActivityResult(CallBackProxy token, int reqCode, int resCode, Intent data) {
        // Returns true for request codes 14 (gallery), 15 (camera) and 16 (crop), which this class
        // issues; false leaves other codes to other handlers.
        if (resCode != Activity.RESULT_OK) {
            //user canceled or internal error
            if (reqCode == 14 || reqCode == 15) {
                notifyError(10, "user canceled");
                return true;
            } else if (reqCode == 16) {
                if (data == null || data.getExtras() == null) {
                    compressImage(imageUri);
                }
                else {
                    Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "temp";
                    }
                    // The bitmap goes to the cache file named after the picked image, replacing
                    // the copy made earlier, and is recycled only after the write has finished.
                    TempFileUtil.saveBitmapAsync(buildTempUri(fileName).getPath(), bitmap, new TempFileUtil.FileActionCallBack() {
                        @Override
                        public void onActionCompleted(Uri uri) {
                            imageUri = uri;
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            compressImage(imageUri);
                        }
                    });
                }
                return true;
            }
            else {
                return false;
            }
        } else {
            //user selected photo from gallery
            if (reqCode == 14) {
                data.getExtras();
                // Only the first selected path is used; any further selections are ignored.
                ArrayList<String> paths = Matisse.a(data);
                // An empty selection is reported straight through the callback as code 10 instead
                // of through notifyError.
                if (paths == null || paths.size() <= 0) {
                    loadResult.setCode(10);
                    loadResult.setMsg("upload img param cannot be null");
                    loadCallback.onLoaded(9, null, loadResult);
                    return true;
                }
                Uri selUri = Uri.parse(paths.get(0));
                imageUri = selUri;
                imagePath = selUri.getPath();
                // fileName, the base name without folder or extension, names the cache copy, the
                // crop output and the compressed file.
                fileName = TempFileUtil.extractFileName(imagePath);
                // 把用户原始选择的图片拷贝到cache_dir下(uri中)
                String bastName = TempFileUtil.extractFileName(imagePath);
                // For example, a pick of /sdcard/DCIM/IMG_1.jpg with format jpg is copied to
                // <cacheDir>/IMG_1.jpg, while imagePath still points at the original.
                Uri dest = buildTempUri(bastName);
                TempFileUtil.copyFileAsync(selUri, dest, new TempFileUtil.FileActionCallBack() {
                    @Override
                    public void onActionCompleted(Uri uri) {
                        // If copying fails, copyFileAsync hands back the source uri, so the flow
                        // goes on with the original file.
                        imageUri = uri;
                        processPickedUri(imageUri);
                    }
                });
                return true;
            }

            //user selected photo from camera
            if (reqCode == 15) {
                // startCameraCapture set imageUri to the capture file before launching the camera,
                // so it already names the photo; the result intent is not read.
                processPickedUri(imageUri);
                if(imageUri != null)
                {
                    imagePath = imageUri.getPath();
                }
                return true;
            }

            //received crop callback
            if (reqCode == 16) {
                // startCrop sets return-data, so the cropped bitmap is expected in the "data"
                // extra; without extras there is nothing to continue with.
                if (data == null || data.getExtras() == null) {
                    notifyError(3, "inner error");
                    return true;
                }

                Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "temp";
                }
                TempFileUtil.saveBitmapAsync(buildTempUri(fileName).getPath(), bitmap, new TempFileUtil.FileActionCallBack() {
                    @Override
                    public void onActionCompleted(Uri uri) {
                        imageUri = uri;
                        // 裁剪后获得的Bitmap,替换之前拍照的Bitmap,需要更新
                        imagePath = imageUri.getPath();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        compressImage(imageUri);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses between cropping and compressing: cropping happens only when params exist and allow
     * editing.
     */
    private void processPickedUri(Uri selUri) {
        if (selUri == null) {
            notifyError(3, "internal error");
            return;
        }

        imageUri = selUri;

        if (imgParam == null || !imgParam.isAllowEdit()) {
            compressImage(selUri);
        } else {
            startCrop(selUri);
        }
    }

    /**
     * Output goes to <cacheDir>/compress<fileName>.<format>, for example compressIMG_1.jpg.
     * Quality falls back to 75 when there are no params or it is not positive, and width and
     * height limits of 0 are passed when there are no params. If compression fails, the
     * uncompressed input uri is dispatched instead.
     */
    private void compressImage(final Uri uri) {
        Uri compressTempUri;
        if (!TextUtils.isEmpty(fileName)) {
            compressTempUri = TempFileUtil.createCompressUri(fileName, getImageFormat());
        } else {
            compressTempUri = TempFileUtil.createCompressUri("temp", getImageFormat());
        }

        if (compressTempUri != null)
            compressedPath = compressTempUri.getPath();

        int quality = imgParam == null ? 75 : imgParam.getQuality();
        if (quality <= 0)
            quality = 75;

        int maxWidth = imgParam == null ? 0 : imgParam.getMaxWidth();
        int maxHeight = imgParam == null ? 0 : imgParam.getMaxHeight();

        FileCompressTask.compress(uri, compressTempUri, quality, maxWidth, maxHeight, new FileCompressTask.CompressCallBack() {
            @Override
            public void onResult(boolean success, Uri resultUri) {
                if (!success) {
                    resultUri = uri;
                }
                dispatchResult(resultUri);
            }
        });
    }

    /**
     * Has three outcomes: upload the given file, Base64-encode it into a dataURL, or report
     * success with the file URL built from imagePath.
     */
    private void dispatchResult(Uri resultUri) {
        if (resultUri == null) {
            notifyError(3, "inner error");
            return;
        }

        // Both the upload and the Base64 text use resultUri, which is the compressed file when
        // compression worked.
        if (imgParam != null && imgParam.isUpload()) {
            //upload to server
            uploadToServer(new File(resultUri.getPath()));
        } else {
            if (imgParam != null && "dataURL".equals(imgParam.getDataType())) {
                //need to base64 encode
                TempFileUtil.encodeFileBase64Async(resultUri.getPath(), new TempFileUtil.Base64TransCallback() {
                    @Override
                    public void onCompleted(String urlString) {
                        notifySuccess("load success", urlString, true, null, null);
                    }
                });
            } else {
                notifySuccess("load success", null, true, null, null);
            }
        }
    }

    /**
     * Only the first result entity is used, for its id and name. An empty result and onError are
     * both reported through notifySuccess with code 0 and uploadedSuccess false, not through
     * notifyError.
     */
    private void uploadToServer(File file) {
        UploadService service = UploadServiceFatory.getService(activity);

        service.uploadFile(file, new UploadService.UploadCallback() {
            @Override
            public void onResult(ArrayList<UploadEntity> result) {
                if (result != null && result.size() > 0 && result.get(0) != null) {
                    UploadEntity entity = result.get(0);
                    notifySuccess("load success", null, true, entity.getId(), entity.getName());
                } else {
                    notifySuccess("upload file to server failed", null, false, null, null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                notifySuccess("upload file to server failed", null, false, null, null);
            }
        });
    }

    private void requestGalleryPermission() {
        if (activity != null) {
            // Every requested permission must be granted. Any refusal shows a toast and ends the
            // request through notifyError.
            PermissionUtil.requestPermissions(new DefaultListener() {
                @Override
                public void onPermissionChecked(List<PermissonResult> agree, List<PermissonResult> refuse) {
                    if (refuse.isEmpty()) {
                        // Request code 14 routes the picker result back to this instance's
                        // onActivityResult.
                        Intent intent = ImageSelectUtil.buildIntent(activity, true, false, null);
                        CallBackProxyFactory.create().activtyForResult(activity, UploadImgService.this, intent, 14);
                    } else {
                        ToastUtils.show(activity, R.string.no_camera_permission);
                        notifyError(5, "no camera or storage permission");
                    }
                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            notifyError(3, "internal error");
        }
    }

    /**
     * Checks for a camera before asking for the CAMERA permission; a device without one ends the
     * flow with code 4, and a refusal ends it with code 5.
     */
    private void requestCameraPermission() {
        if (activity != null) {
            if (hasCamera(activity)) {
                PermissionUtil.requestPermissions(new DefaultSingleListener() {
                    @Override
                    public void onSinglePermissionChecked(PermissonResult permissonResult) {
                        if (permissonResult.isGranted()) {
                            startCameraCapture();
                        } else {
                            notifyError(5, "no camera permission");
                        }
                    }
                }, Manifest.permission.CAMERA);
            } else {
                notifyError(4, "device has no camera");
            }
        } else {
            notifyError(3, "internal error");
        }
    }

    /**
     * The photo is written to a fixed cache file, so each capture overwrites the previous one.
     * imageUri keeps a file uri to that file for the result handler. Above API 19 the intent gets
     * the uri from UriUtils.fileToUri instead.
     */
    private void startCameraCapture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(TempFileUtil.cacheDir, "image_capture_cache.jpg");
        imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT > 19) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fileToUri(file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        CallBackProxyFactory.create().activtyForResult(activity, this, intent, 15);
    }

    /**
     * Looks only at the "android.hardware.camera" system feature.
     */
    public static boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            return true;
        }
        return false;
    }

    //照裁切的图片
    private void startCrop(Uri uri) {
        if (activity != null) {
            imageUri = uri;
            Uri croppedUri = UriUtils.parseUri(uri.toString());

            Intent intent = new Intent("com.android.camera.action.CROP");

            intent.setDataAndType(croppedUri, "image/*");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            int width = imgParam.getMaxWidth();
            int height = imgParam.getMaxHeight();
            if (height <= 0) {
                height = 1024;
            }
            if (width <= 0) {
                width = 1024;
            }
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // start Crop Activity
            try {
                CallBackProxyFactory.create().activtyForResult(activity, this, intent, 16);
            } catch (Exception e) {
                compressImage(imageUri);
            }
        } else if (loadCallback != null) {
            notifyError(10,"user canceled");
        }
    }


    // use these when upload img from album or capture
    private String getImageFormat() {
        // Extension used for temp and compressed files; it is "jpg" when there are no params.
        return imgParam == null ? "jpg" : imgParam.getImgFormat();
    }

    /**
     * With a name, creates or reuses <cacheDir>/<name>.<format> and remembers its path. With no
     * name, reuses the remembered path or creates temp.<format>. The uri is parsed from the plain
     * path, so getPath gives that path back.
     */
    public Uri buildTempUri(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            if (TextUtils.isEmpty(tempPath)) {
                tempPath = TempFileUtil.writeTempFile(null, "temp", getImageFormat());
                return Uri.parse(tempPath);
            } else {
                return Uri.parse(tempPath);
            }
        } else {
            tempPath = TempFileUtil.writeTempFile(null, fileName, getImageFormat());
            return Uri.parse(tempPath);
        }
    }

    /**
     * Removes the working copy and the compressed file but never the file at imagePath, so the
     * file reported as the file URL survives.
     */
    private void deleteTempFiles() {
        if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
            TempFileUtil.deleteFileIfDifferent(imageUri.getPath(), imagePath);
            imageUri = null;
        }

        if (!TextUtils.isEmpty(compressedPath)) {
            TempFileUtil.deleteFileIfDifferent(compressedPath, imagePath);
            compressedPath = null;
        }
    }

    /**
     * Runs after every notifyError and notifySuccess; it drops the activity and params, so a
     * finished instance holds on to neither.
     */
    private void resetState() {
        deleteTempFiles();
        tempPath = null;
        imgParam = null;
        imageUri = null;
        activity = null;
        actionSheet = null;
        imagePath = null;
    }

    /**
     * Menu id 13 is capture and 12 is gallery, and these ids come back in onClick. The labels and
     * cancel text are read through the field this.activity while the sheet is shown on the
     * argument, so the field must be set first.
     */
    public void showActionSheet(Activity activity) {
        List<ActionSheetMenu.MenuItem> menuList = new ArrayList<>(3);
        menuList.add(new ActionSheetMenu.MenuItem(13, this.activity.getString(R.string.upload_select_formcapture)));//拍照
        menuList.add(new ActionSheetMenu.MenuItem(12, this.activity.getString(R.string.upload_select_fromlocal)));//从相册选择
        actionSheet = new ActionSheetMenu();
        actionSheet.show(activity);
        //确定和取消监听
        actionSheet.setClickListener(new ActionSheetMenu.MenuOnClickListener() {
            @Override
            public void onClick(int id) {
                if (id == 12) {
                    requestGalleryPermission();
                } else if (id == 13) {
                    requestCameraPermission();
                }
            }

            @Override
            public void onCancel() {
                // Dismissing the sheet ends the flow with code 10, the same code as a cancelled
                // picker.
                notifyError(10, "user canceled");
            }
        }); // 设置点击事件监听
        actionSheet.showMenu(activity, menuList, this.activity.getString(R.string.upload_cancel));
        actionSheet.animateIn(); // 显示
    }

    /**
     * Reports a failure with no data and resets the instance; the first argument 9 is the same
     * value every report in this class passes.
     */
    private void notifyError(int errorCode, String errorMsg) {
        loadResult.setCode(errorCode);
        loadResult.setMsg(errorMsg);
        loadCallback.onLoaded(9, null, loadResult);
        resetState();
    }

    /**
     * Sets code 0 even after a failed upload, and uploadedSuccess carries that outcome. Depending
     * on the dataType param, either the Base64 text or the file URL of imagePath is filled, and
     * the upload id is set only when one is given.
     */
    private void notifySuccess(String msg, String base64dataURL, boolean uploadedSuccess, String uploadId, String uploadName) {
        if (uploadId != null) {
            loadResult.setUploadedImageID(uploadId);
        }
        loadResult.setCode(0);
        if (imgParam != null && "dataURL".equals(imgParam.getDataType())) {
            loadResult.setDataURL(base64dataURL);
        } else {
            loadResult.setFileURL(TempFileUtil.toFileUrl(imagePath));
        }

        loadResult.setMsg(msg);
        loadResult.setUploadedFileName(uploadName);
        loadResult.setUploadedSuccess(uploadedSuccess);
        loadCallback.onLoaded(9, null, loadResult);
        resetState();
    }

    /**
     * Reports whether the action sheet made by showActionSheet is on screen.
     */
    public boolean isMenuShowing(){
         return actionSheet.isShowing();
    }

    /**
     * File helpers for the flow above, all working inside one cache folder kept in a static field.
     * The async helpers do their work in a Runnable given to SchedulerUtils.runOnIoThread and call
     * back from inside it.
     */
    static class TempFileUtil {
        private static String cacheDir;

        interface FileActionCallBack {
            void onActionCompleted(Uri resultUri);
        }

        interface Base64TransCallback {
            void onCompleted(String urlString);
        }

        /**
         * Sets the folder once, to <external cache>/Pic; later calls keep the first value even
         * when given another context.
         */
        static void initCacheDir(Context context) {
            if (context == null) return;
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = context.getExternalCacheDir().getAbsolutePath() + "/Pic";
            }
        }

        static void ensureCacheDir() {
            try {
                File file = new File(cacheDir);
                if (!file.exists())
                    file.mkdirs();
            } catch (Exception e) {
            }
        }

        /**
         * Skips the delete when both paths are equal, which is how callers keep the reported file;
         * any error while deleting is ignored.
         */
        static void deleteFileIfDifferent(String filePath, String compareFilePath) {
            if (!TextUtils.isEmpty(compareFilePath) && compareFilePath.equals(filePath))
                return;

            if (TextUtils.isEmpty(filePath))
                return;

            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }

        /**
         * Returns null if the folder is missing and cannot be made.
         */
        static File getTempFile(String fileName) {
            File file = new File(cacheDir);
            if (!file.exists()) {
                boolean succ = file.mkdirs();
                if (!succ)
                    return null;
            }
            return new File(cacheDir, fileName);
        }

        /**
         * With null or empty content it only makes sure an empty file exists and returns its path,
         * and any failure returns null. An empty name becomes "temp", so ("", "png") gives
         * <cacheDir>/temp.png.
         */
        static String writeTempFile(String content, String fileName, String outputFormat) {
            FileWriter fw = null;
            try {
                if (TextUtils.isEmpty(fileName))
                    fileName = "temp";

                File file = getTempFile(fileName + "." + outputFormat);
                if (!file.exists())
                    file.createNewFile();

                if (!TextUtils.isEmpty(content)) {
                    fw = new FileWriter(file);
                    fw.write(content);
                    fw.close();
                }
                return file.getPath();
            } catch (Exception e) {

            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Deletes any earlier file of the same name and creates an empty one, so the compressor
         * starts from a fresh target. The returned uri is parsed from the plain path with no
         * scheme.
         */
        static Uri createCompressUri(String fileName, String format) {
            String path = "compress" + fileName + "." + format;
            File compress = new File(cacheDir, path);
            path = compress.getPath();
            if (compress.exists())
                compress.delete();
            try {
                compress = new File(path);
                compress.createNewFile();
            } catch (Exception e) {
            }
            Uri parse = Uri.parse(path);
            return parse;
        }

        /**
         * Reads the whole file into one array sized from file.length() and passes its Base64 text,
         * with NO_WRAP so it has no line breaks; any exception passes null instead.
         */
        static void encodeFileBase64Async(final String filePath, final Base64TransCallback callback) {
            SchedulerUtils.runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    File file;
                    FileInputStream is = null;

                    try {
                        file = new File(filePath);
                        is = new FileInputStream(file);
                        int length = (int) file.length();
                        byte[] image = new byte[length];
                        is.read(image, 0, length);
                        callback.onCompleted(Base64.encodeToString(image, Base64.NO_WRAP));
                    } catch (Exception e) {
                        callback.onCompleted(null);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        /**
         * A null source gives null, and a null target or a target with the source's path gives
         * back that uri. A failed copy gives the source. Only a finished copy in 1024-byte chunks
         * returns the target.
         */
        static void copyFileAsync(final Uri sourceUri, final Uri targetUri, final FileActionCallBack callback) {
            SchedulerUtils.runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    if (sourceUri == null) {
                        callback.onActionCompleted(null);
                        return;
                    }
                    if(targetUri == null) {
                        callback.onActionCompleted(sourceUri);
                        return;
                    }

                    if (targetUri.getPath().equals(sourceUri.getPath())) {
                        callback.onActionCompleted(targetUri);
                        return;
                    }
                    File targetFile = new File(targetUri.getPath());
                    File sourceFile = new File(sourceUri.getPath());
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    try {
                        if (targetFile.exists()) {
                            targetFile.delete();
                            targetFile = new File(targetUri.getPath());
                        }
                        fos = new FileOutputStream(targetFile);
                        fis = new FileInputStream(sourceFile);
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = fis.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        fis.close();
                        fos.close();
                        callback.onActionCompleted(targetUri);

                    } catch (Exception e) {
                        callback.onActionCompleted(sourceUri);
                    } finally {
                        try {
                            if (fis != null) fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fos != null) fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * Writes the bitmap as JPEG at quality 100. The callback gets the file uri even when the
         * bitmap is null or the write failed, so callers cannot tell these cases apart.
         */
        static void saveBitmapAsync(final String path, final Bitmap bitmap, final FileActionCallBack callback) {
            SchedulerUtils.runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    File dest = new File(path);
                    // deleteOnExit only marks the file for removal at process exit; the
                    // FileOutputStream below writes over the file now.
                    if (dest.exists())
                        dest.deleteOnExit();

                    try {
                        if (bitmap != null) {
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            try {
                                bos.flush();
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    callback.onActionCompleted(Uri.fromFile(dest));
                }
            });
        }

        static String toFileUrl(String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            } else if (filePath.startsWith("file://")) {
                return filePath;
            }
            return "file://" + filePath;
        }

        /**
         * Strips the folder and the last extension: /sdcard/DCIM/IMG_1.jpg gives IMG_1 and a.b.png
         * gives a.b. A lone leading slash is removed by the replace, so /x.jpg gives x, and a name
         * whose only dot comes first, such as .nomedia, is kept whole.
         */
        static String extractFileName(String path) {
            if (TextUtils.isEmpty(path))
                return path;
            int index;
            index = path.lastIndexOf('/');
            //代表filePath存在"/"
            if (index > 0) {
                path = path.substring(index + 1);
            }

            path = path.replace("/", "");
            int dot = path.lastIndexOf('.');
            if (dot > 0) {
                return path.substring(0, dot);
            } else {
                return path;
            }
        }
    }
}
