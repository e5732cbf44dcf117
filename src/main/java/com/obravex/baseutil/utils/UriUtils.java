package com.obravex.baseutil.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obravex.baseutil.Platform;

import java.io.File;

public final class UriUtils {

    /**
     * 解析路径，识别以 file:// 开头的本地路径并转为内容 URI
     *
     * @param uriPath 路径
     * @return 解析后的 URI
     */
    public static Uri parseUri(String uriPath) {
        // Null or empty input returns null rather than throwing.
        if (TextUtils.isEmpty(uriPath)) {
            return null;
        }
        // 识别本地路径
        if (uriPath.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            // 截取路径，生成本地 file 对象
            File file = new File(uriPath.substring(6));
            // 转化为内容 URI
            return fileToUri(file);
        }
        // Any other URI keeps its scheme and path, but its authority is replaced with the app's
        // FileProvider authority.
        return Uri.parse(uriPath).buildUpon().authority(Platform.getFileProviderAuthority()).build();
    }

    /**
     * 本地文件路径转为内容 URI
     *
     * @param file 本地 file 对象
     * @return 内容 URI
     */
    public static Uri fileToUri(File file) {
        return fileToContentUri(null, file);
    }

    /**
     * 本地文件路径转为内容 URI
     *
     * @param context 上下文
     * @param file    本地 file 对象
     * @return 内容 URI
     */
    public static Uri fileToContentUri(Context context, File file) {
        // A null context falls back to Platform.getContext(); getUriForFile throws
        // IllegalArgumentException for a file outside the provider's declared paths.
        return FileProvider.getUriForFile(
                context == null ? Platform.getContext() : context,
                Platform.getFileProviderAuthority(),
                file
        );
    }
}
