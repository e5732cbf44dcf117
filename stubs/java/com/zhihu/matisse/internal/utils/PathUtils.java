// Stand-in for the path helper of the app's Matisse fork (com.zhihu.matisse.internal.utils, see
// ../../Matisse.java), called by its shortened name a(Context, String): a file path as a picker Item.
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.internal.entity.Item;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    /** The Item of an existing file, else null. */
    public static Item a(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return new Item(mimeType, Uri.fromFile(file), file.length());
    }
}
