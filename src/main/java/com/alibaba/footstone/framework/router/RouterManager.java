/*
 * Turns a URL string into an Intent by asking registered RouterBus instances in priority order;
 * router also starts the resulting activity. process splits the URL into authority plus path and
 * decoded query parameters, then merges the parameters into the caller's map. It returns the first
 * non-null intent from the buses, and registration keeps busStation sorted so lookup stops at the
 * highest-priority match.
 */
package com.alibaba.footstone.framework.router;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.footstone.framework.BundleFrameworkException;
import com.alibaba.footstone.framework.RouterBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RouterManager {

    private final List<RouterBus> busStation = new LinkedList<>();

    private final RouterBusComparator busComparator = new RouterBusComparator();

    public void registerRouterBus(RouterBus rb) {
        if (rb == null) {
            return;
        }
        synchronized (this) {
            if (!busStation.contains(rb)) {
                // With the comparator below, a higher priority sorts earlier. When no equal
                // priority exists, binarySearch returns -(insertion point) - 1, so -3 becomes
                // index 2. With an equal priority, the new bus goes at whichever matching index is
                // returned.
                int index = Collections.binarySearch(busStation, rb, busComparator);// 二分查找插入位置，按优先级排序
                busStation.add((index <= -1 ? -index - 1 : index), rb);
            }
        }
    }

    public void unregisterRouterBus(RouterBus rb) {
        if (rb == null) {
            return;
        }
        synchronized (this) {
            busStation.remove(rb);
        }
    }

    public boolean router(Context context, String ourl) {
        return router(context, ourl, 0);
    }

    public boolean router(Context context, String ourl, int flag) {
        return router(context, ourl, new HashMap<String, String>(), flag);
    }

    public boolean router(Context context, String ourl, Map<String, String> query) {
        return router(context, ourl, query, 0);
    }

    @SuppressLint("LogUse")
    public boolean router(Context context, String ourl, Map<String, String> query, int flag) {
        Intent intent = process(context, ourl, query, flag);
        if (intent != null) {
            // An intent with this action counts as routed without starting anything.
            if ("com.alibaba.footstone.action_on_activity".equals(intent.getAction())) {
                return true;
            }

            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires the new task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e("RouterManager", "Failed to router url:" + ourl);
            }
        }
        return false;
    }

    public Intent process(Context context, String ourl) {
        return process(context, ourl, 0);
    }

    public Intent process(Context context, String ourl, int flag) {
        return process(context, ourl, new HashMap<String, String>(), flag);
    }

    public Intent process(Context context, String ourl, Map<String, String> query) {
        return process(context, ourl, query, 0);
    }

    public Intent process(Context context, String ourl, Map<String, String> query, int flag) {
        // A null query is rejected here, and the overloads without a query pass a fresh HashMap
        // that the buses can write into.
        if (context == null || ourl == null || query == null) {
            return null;
        }
        Uri uri = Uri.parse(ourl);
        String path = parsePath(uri);
        // URL parameters overwrite entries already in the caller's map with the same key.
        parseParams(uri.getEncodedQuery(), query);

        Intent intent = null;
        synchronized (this) {
            for (RouterBus rb : busStation) {
                intent = rb.process(context, uri, path, query, flag);
                if (intent != null) {
                    break;
                }
            }
        }

        return intent;
    }

    private String parsePath(Uri uri) {
        String auth = uri.getAuthority();
        String path = uri.getPath();
        return (auth == null ? "" : auth) + (path == null ? "" : path);
    }

    @SuppressLint("LogUse")
    private void parseParams(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        // Pairs without = are skipped and only the value is URL-decoded. Splitting at the first =
        // keeps later = signs in the value, so a=b=c maps a to b=c.
        for (String param : query.split("&")) {
            int index = param.indexOf("=");
            if (index != -1) {
                String key = param.substring(0, index);
                String value = param.substring(index + 1);
                try {
                    params.put(key, URLDecoder.decode(value, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new BundleFrameworkException("Unsupport UTF-8 decoding", e);
                } catch (Exception e) {
                    Log.e("RouterManager", "Failed to decode param:" + query);
                }
            }
        }
    }

    int getBusCount() {
        return busStation.size();
    }

    private static class RouterBusComparator implements Comparator<RouterBus> {
        @Override
        public int compare(RouterBus rhs, RouterBus lhs) {
            // The second argument's priority minus the first's orders buses by descending
            // priority: a bus of 5 against one of 1 gives 1 - 5 = -4, so the 5 comes first.
            return lhs.getPriority() - rhs.getPriority();
        }
    }
}
