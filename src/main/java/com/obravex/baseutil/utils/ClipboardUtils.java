/*
 * Puts plain text on the system clipboard, replacing whatever was there.
 */
package com.obravex.baseutil.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 剪切板工具
 */
public class ClipboardUtils {

    /**
     * Always uses the label "text".
     */
    public static void copyText(Context context, CharSequence text) {
        copyWithLabel(context, "text", text);//$NON-NLS-1$
    }

    /**
     * A null context makes this a no-op; an empty or null label falls back to "text".
     */
    private static void copyWithLabel(Context context, String label, CharSequence text) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(TextUtils.isEmpty(label) ? "text" : label, text);
        clipboard.setPrimaryClip(clip);
    }

}
