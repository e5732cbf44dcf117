package com.obravex.mediasdk.device;

import android.content.Context;

import org.webrtc.Camera1Enumerator;

import kotlin.Pair;

/**
 * Camera facts by video input index, the index the media factory captures from.
 */
public class AMRTCMediaDeviceManager {

    /**
     * An index with no camera behind it counts as not back.
     */
    public static boolean isBackCamera(Context context, int index) {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        String[] names = enumerator.getDeviceNames();
        return index >= 0 && index < names.length && enumerator.isBackFacing(names[index]);
    }

    /**
     * The first front and the first back camera index, -1 for a facing no camera has.
     */
    public static Pair<Integer, Integer> getDefaultCameraIndex(Context context) {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        String[] names = enumerator.getDeviceNames();
        int front = -1;
        int back = -1;
        for (int i = 0; i < names.length; i++) {
            if (front < 0 && enumerator.isFrontFacing(names[i])) {
                front = i;
            } else if (back < 0 && enumerator.isBackFacing(names[i])) {
                back = i;
            }
        }
        return new Pair<>(front, back);
    }
}
