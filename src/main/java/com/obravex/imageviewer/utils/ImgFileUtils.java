/*
 * Saves an image fetched through Fresco's image pipeline into a public pictures folder and
 * registers it with MediaStore. It also builds timestamped JPEG file paths. saveImage asks the
 * pipeline for the encoded bytes. When the fetch finishes, the subscriber passes the pooled buffer
 * to writeBufferToFile, which copies it to a millisecond-named file and hands that path to
 * insertImageFromFile. That method decodes the file, and insertImage adds a MediaStore row, writes
 * a re-encoded JPEG into it and stores a small thumbnail through saveThumbnail. Outcomes reach the
 * caller only through SaveFileCallBack.
 */
package com.obravex.imageviewer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.obravex.common.log.LiteLogger;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImgFileUtils {
    private static final String TAG = LiteLogger.tagOf(ImgFileUtils.class);

    /**
     * Only builds the path; no file is created on disk. The name has one-second resolution, so two
     * calls within the same second return the same path. When external storage is not mounted, the
     * path falls under the app's cache directory instead of the public pictures folder.
     */
    public static File createImageFile(Context context) {
        String mediaStorage = android.os.Environment.getExternalStorageState();
        if (mediaStorage.equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String imageFileName = "multi_image_" + timeStamp;
            File image = new File(storageDir, imageFileName + ".jpg");
            return image;
        } else {
            File cacheDir = context.getCacheDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String imageFileName = "multi_image_" + timeStamp;
            File file = new File(cacheDir, imageFileName + ".jpg");
            return file;
        }

    }

    /**
     * A null request fails at once with ERROR_PARAM and starts no fetch. Otherwise the result is
     * delivered through CallerThreadExecutor, so the file write, MediaStore insert and callback
     * all run on whichever thread the pipeline reports from.
     */
    public static void saveImage(final Context context, ImageRequest imageRequest,
                                 final SaveFileCallBack callback) {
        if (imageRequest == null) {
            if (callback != null) {
                callback.onFailed(SaveFileCallBack.ERROR_PARAM, "image request is null");
            }
            return;
        }
        DataSource<CloseableReference<PooledByteBuffer>>
                dataSource = Fresco.getImagePipeline().fetchEncodedImage(imageRequest, context);
        // The subscriber is declared for CloseableImage but receives the encoded bytes.
        dataSource.subscribe((DataSubscriber<CloseableReference<PooledByteBuffer>>) (DataSubscriber)
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                // Intermediate results are ignored; only the final result is written.
                if (!ds.isFinished()) {
                    return;
                }
                CloseableReference ref = ds.getResult();
                if (ref != null) {
                    try {
                        // A result that is not a PooledByteBuffer is only closed, and neither
                        // onSuccess nor onFailed is called for it.
                        if (ref.get() instanceof PooledByteBuffer) {
                            PooledByteBuffer pooledByteBuffer = (PooledByteBuffer) ref.get();
                            boolean saveSuccess = writeBufferToFile(pooledByteBuffer,
                                    context, "jpg");
                            if (saveSuccess) {
                                if (callback != null) {
                                    // Success reports this fixed folder suffix, not the full path
                                    // or name of the file that writeBufferToFile wrote.
                                    callback.onSuccess("/ExampleApp/Pictures");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(SaveFileCallBack.ERROR_SAVE,
                                            "failed to save image to local");
                                }
                            }
                        }
                    } finally {
                        // The pooled reference is released only after writeBufferToFile has read
                        // it synchronously, so the bytes stay valid for the whole copy.
                        CloseableReference.closeSafely(ref);
                    }
                } else {
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Any pipeline failure maps to ERROR_DOWNLOAD.
                if (callback != null) {
                    callback.onFailed(SaveFileCallBack.ERROR_DOWNLOAD, "down load image Failed");
                }

            }
        }, CallerThreadExecutor.getInstance());
    }
    /**
     * Returns false without writing when external storage is not mounted. Otherwise it writes to
     * the ExampleApp/Pictures folder under external storage and creates the folder if needed. Any
     * exception, including FileNotFoundException from insertImageFromFile, is logged and turns
     * into false. The MediaStore result is not checked, so true means the file was written and the
     * insert call returned.
     */
    private static boolean writeBufferToFile(PooledByteBuffer buffer, Context context,
                                             String suffix) {
        String downloadPath;
        boolean result = false;
        String mediaStorage = android.os.Environment.getExternalStorageState();
        if (mediaStorage.equals(Environment.MEDIA_MOUNTED)) {
            downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/ExampleApp/Pictures";
        } else {
            return result;
        }
        File dir = new File(downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        PooledByteBufferInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new PooledByteBufferInputStream(buffer);
            long time = System.currentTimeMillis();
            // The file is named by the current millisecond plus the suffix, so two saves in the
            // same millisecond target the same file.
            File dest = new File(dir, time + "." + suffix);
            dest.createNewFile();
            outputStream = new FileOutputStream(dest);
            int nRead;
            byte[] data = new byte[8 * 1024];
            int bufSize = buffer.size();
            // Copies in 8 KB chunks until buffer.size() bytes are done or read returns 0 or -1.
            // For example, a 20000-byte buffer takes reads of 8192, 8192 and 3616, leaving i at
            // 20000.
            for (int i = 0; i < bufSize && (nRead = inputStream.read(data)) > 0; i += nRead) {
                outputStream.write(data, 0, nRead);
            }
            outputStream.flush();
            // Closing here makes the file complete before it is decoded for MediaStore; the second
            // close in finally is then a no-op.
            outputStream.close();
            // The file name serves as both the title and the description of the MediaStore entry.
            insertImageFromFile(context.getContentResolver(), dest.getAbsolutePath(),
                    dest.getName(), dest.getName());
            result = true;
        } catch (Exception e) {
            LiteLogger.error(TAG, e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                LiteLogger.error(TAG, e.getMessage());
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LiteLogger.error(TAG, e.getMessage());
            }
        }
        return result;
    }

    private static final String insertImageFromFile(final ContentResolver cr,
                                                    final String source, final String title,
                                                    final String description)
            throws FileNotFoundException {
        String url = null;
        // Opening the stream makes a missing source throw FileNotFoundException before decoding.
        // The stream is never read, since decodeFile reads the path itself.
        final FileInputStream inputStream = new FileInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            url = insertImage(cr, bitmap, title, description);
            // decodeFile returns null for an unreadable file and insertImage handles that case. A
            // decoded bitmap is recycled once its JPEG copy has been written.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
        return url;
    }

    private static final String insertImage(final ContentResolver cr,
                                            final Bitmap source,
                                            final String title,
                                            final String description) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri url = null;
        String stringUrl = null;
        try {
            // The row is inserted first, and its content URI then receives a JPEG re-encoded at
            // quality 50. The stored image is therefore a recompressed copy, not the file's
            // original bytes.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (source != null) {
                final OutputStream imageOut = cr.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                } finally {
                    imageOut.close();
                }
                // The row id is the URI's last path segment. A MINI_KIND thumbnail fetched for it
                // is scaled to 50 by 50 and stored as the MICRO_KIND thumbnail.
                long id = ContentUris.parseId(url);
                final Bitmap miniThumb =
                        MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (miniThumb != null) {
                    saveThumbnail(cr, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                }
            } else {
                // A null bitmap removes the row just inserted and yields a null result.
                Log.e(TAG, "Failed to create thumbnail, removing original");
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            // Any exception deletes the row if one was created, and the method returns null.
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }
        if (url != null) {
            stringUrl = url.toString();
        }
        return stringUrl;
    }

    private static final Bitmap saveThumbnail(final ContentResolver cr,
                                              final Bitmap source,
                                              final long id, final float width,
                                              final float height, final int kind) {
        Matrix matrix = new Matrix();
        // Scales each axis independently to exactly width by height, ignoring aspect ratio. For
        // example, a 512 by 384 source gets factors 50/512 and 50/384 and becomes 50 by 50.
        matrix.setScale(width / source.getWidth(), height / source.getHeight());
        Bitmap miniThumbnail = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix,
                true);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // IMAGE_ID is stored as an int, narrowing the long row id.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, miniThumbnail.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, miniThumbnail.getWidth());

        // The thumbnail row is inserted before its JPEG, at quality 100, is written. A stream
        // error returns null, and insertImage ignores the returned bitmap either way.
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream thumbOut = cr.openOutputStream(url);
            miniThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return miniThumbnail;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * ERROR_PARAM comes from a null request, ERROR_DOWNLOAD from a pipeline failure, and
     * ERROR_SAVE from writeBufferToFile returning false.
     */
    public interface SaveFileCallBack {
        int ERROR_PARAM = 13;
        int ERROR_SAVE = 12;
        int ERROR_DOWNLOAD = 11;

        void onSuccess(String path);

        void onFailed(int errorCode, String desc);
    }
}
