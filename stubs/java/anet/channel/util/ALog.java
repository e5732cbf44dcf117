package anet.channel.util;

import android.util.Log;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ALog {

    private static String line(String msg, String seq, Object... kvs) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        for (int i = 0; kvs != null && i < kvs.length; i++) {
            if (kvs[i] instanceof Throwable) {
                continue;
            }
            sb.append(i % 2 == 0 ? " " : ":").append(kvs[i]);
        }
        return sb.toString();
    }

    private static Throwable error(Object... kvs) {
        return kvs != null && kvs.length > 0 && kvs[kvs.length - 1] instanceof Throwable ? (Throwable) kvs[kvs.length - 1] : null;
    }

    /** Info line; a trailing Throwable is logged with it. */
    public static void b(String tag, String msg, String seq, Object... kvs) {
        Log.i(tag, line(msg, seq, kvs), error(kvs));
    }

    /** Debug line. */
    public static void d(String tag, String msg, String seq, Object... kvs) {
        Log.d(tag, line(msg, seq, kvs), error(kvs));
    }
}
