/*
 * Recompresses an image into an already existing target file as JPEG on a computation thread and
 * reports the outcome through CompressCallBack. compress builds a CompressTask and hands it to
 * SchedulerUtils. run first tries decodeScaled, which fits the image inside maxWidth by maxHeight,
 * and falls back to decoding the full image when no bounds are set or the scaled decode yields
 * null. The callback gets true with the target Uri on success, or false with null.
 */
package com.obravex.tools.upload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obravex.baseutil.utils.SchedulerUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 *	压缩图片文件
 */
public class FileCompressTask {
    /**
     * Holds the most recently scheduled task; each compress call creates a new instance before
     * scheduling it.
     */
    private static CompressTask task;

    public interface CompressCallBack{
        /**
         *
         * @param success 是否图片压缩成功
         * @param targetUri 压缩后的文件路径
         */
        void onResult(boolean success, Uri targetUri);
    }

    /**
     * The lock covers only the assignment to task and the scheduling; the work runs later and may
     * overlap an earlier task.
     */
    public static synchronized void compress(final Uri source, final Uri target, final int quality,
                                             final int maxWidth, final int maxHeight, final CompressCallBack callBack) {
        task = new CompressTask(source,target,quality,maxWidth,maxHeight,callBack);
        SchedulerUtils.runOnComputationThread(task);
    }

    /**
     * 将图片保存到指定目录
     */
    static class CompressTask implements Runnable{
        Uri source;
        Uri target;
        int quality;
        private int maxWidth;
        private int maxHeight;
        private CompressCallBack callback;

        public CompressTask(Uri source, Uri target, int quality, int maxWidth, int maxHeight, CompressCallBack callback) {
            reset(source,target,quality, maxWidth, maxHeight, callback);
        }

        /**
         * Overwrites every field; the constructor goes through it, so a task can also be reused
         * with new parameters.
         */
        public void reset(Uri source, Uri target, int quality, int maxWidth, int maxHeight, CompressCallBack callback) {
            this.source = source;
            this.target = target;
            this.quality = quality;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                File file2 = new File(target.getPath());
                // The target must already exist; a missing target is reported as failure without
                // decoding the source.
                if(file2.exists()) {
                    Bitmap resultBitmap = decodeScaled(source);
                    FileOutputStream fos = new FileOutputStream(file2);
                    try {
                        if(resultBitmap!=null){
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                            resultBitmap.recycle();
                        }else {
                            //未指定最大宽高或按比例解码失败时，直接解码原图后压缩
                            resultBitmap = BitmapFactory.decodeFile(source.getPath());
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                            resultBitmap.recycle();
                        }
                    } finally {
                        fos.close();
                    }
                }else {
                    target = null;
                }
            } catch (Exception e) {
                // Any failure, including a full-size decode that returns null and then fails on
                // compress, ends as a null target.
                target = null;
            } finally {
                // Runs in every case, including after an exception, so the caller always gets a
                // callback, on the computation thread.
                callback.onResult(target != null, target);
            }
        }

        private Bitmap decodeScaled(Uri uri) {
            // Both bounds must be positive; otherwise null sends run to the full-size decode.
            if(!(maxHeight>0&&maxWidth>0))
                return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            int w = options.outWidth;
            int h = options.outHeight;
            // The rounded ratios choose a sample size: 4000x3000 into 1000x1000 gives 4 and 3, so
            // inSampleSize 4 decodes about 1000x750, and the decoder may lower the value to a
            // power of two.
            int widthRatio = (int) Math.round(w*1.0/maxWidth);
            int heightRatio = (int) Math.round(h*1.0/maxHeight);
            if (widthRatio > 1 || heightRatio > 1) {
                options.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            if (bitmap != null) {
                int bitmap_w = bitmap.getWidth();
                int bitmap_h = bitmap.getHeight();
                if (bitmap_w > maxWidth || bitmap_h > maxHeight) {
                    // The exact resize keeps the aspect ratio by comparing height-to-width ratios:
                    // 1200x800 into 1000x1000 gives 0.67, below 1.0, so the width becomes 1000 and
                    // the height 666.
                    float ratio = maxHeight * 1.0f / maxWidth;
                    int result_w = 0;
                    int result_h = 0;
                    float bw = bitmap_h * 1.0f / bitmap_w;
                    if (bw > ratio) {
                        result_h = maxHeight;
                        result_w = (int) (maxHeight * bitmap_w * 1.0f / bitmap_h);
                    } else {
                        result_w = maxWidth;
                        result_h = (int) (maxWidth * bitmap_h * 1.0f / bitmap_w);
                    }
                    bitmap = scaleBitmap(bitmap, result_w, result_h);
                }
            }
            return bitmap;
        }

        private static Bitmap scaleBitmap(Bitmap bitmap, int desWidth, int desHeight) {
            Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight,
                    true);
            // createScaledBitmap can return the same instance when the size is unchanged, and
            // recycling it then would destroy the result.
            if (bitmap != retBitmap) {
                bitmap.recycle();
            }
            return retBitmap;
        }
    }

}
