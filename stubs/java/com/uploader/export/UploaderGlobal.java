// Stand-in for the ARUP uploader SDK (com.uploader): global uploader settings, recorded in memory. The app calls the
// obfuscated names a(Context), a(int, String) (0 app key, 1 app secret, 2 app token) and a(dependency).
package com.uploader.export;

import android.content.Context;

import com.uploader.portal.UploaderDependencyImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploaderGlobal {
    static volatile Context context;
    static final Map<Integer, String> ELEMENTS = new ConcurrentHashMap<>();
    static volatile UploaderDependencyImpl dependency;

    public static void a(Context context) {
        UploaderGlobal.context = context == null ? null : context.getApplicationContext();
    }

    public static void a(int key, String value) {
        ELEMENTS.put(key, value);
    }

    public static void a(UploaderDependencyImpl dependency) {
        UploaderGlobal.dependency = dependency;
    }
}
