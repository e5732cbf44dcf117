/*
 * All the public methods end in makeToast: string forms call it directly, and resource forms go
 * through showRes, which first turns the id into text with the caller's context. Each one picks a
 * Toast length constant. Most pick the short one, showLong picks the long one, the boolean forms
 * pick by their flag, and the millisecond form compares its duration with SHORT_DURATION_MS.
 * makeToast shows the toast at once on the main thread; on any other thread it builds one shared
 * main-looper Handler on first need and posts the toast to it.
 */
package com.obravex.uikit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Shows short and long {@link Toast}s. Every call may come from any thread: off the main thread
 * the toast is posted to it. A null context or text shows nothing.
 */
public final class ToastUtils {

    /** Above this many milliseconds a toast uses {@link Toast#LENGTH_LONG}. */
    private static final int SHORT_DURATION_MS = 2000;

    /**
     * Made on the first call from a thread other than the main one and reused by every later such
     * call; it is never made if all calls come from the main thread.
     */
    private static Handler sMainHandler;

    private ToastUtils() {
    }

    public static void showToast(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration in milliseconds; more than 2000 shows the long toast
     */
    public static void showToast(Context context, String text, int duration) {
        // Only the length constant is chosen, so the toast lasts the system's short or long time:
        // 2000 gives short, 2001 gives long.
        makeToast(context, text, duration > SHORT_DURATION_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showTextToast(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResToast(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastByRes(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(Context context, String text, boolean longToast) {
        // true picks LENGTH_LONG and false picks LENGTH_SHORT; showFailToast with a flag works the
        // same way.
        makeToast(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, String text) {
        makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showFailToast(Context context, @StringRes int resId) {
        showRes(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showFailToast(Context context, String text, boolean longToast) {
        makeToast(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * The string is resolved here, on the calling thread, so an id that does not exist throws
     * Resources.NotFoundException from getString before any toast is made.
     */
    private static void showRes(Context context, @StringRes int resId, int length) {
        if (context != null) {
            makeToast(context, context.getString(resId), length);
        }
    }

    private static void makeToast(Context context, final CharSequence text, final int length) {
        if (context == null || text == null) {
            return;
        }
        // The application context outlives the page that asked for the toast.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // On the main thread the toast is shown before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, length).show();
            return;
        }
        // The class lock makes threads racing here build only one Handler.
        synchronized (ToastUtils.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // The runnable keeps the resolved context, text and length, and toasts posted this way are
        // shown in the order they were posted.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, length).show();
            }
        });
    }
}
