package com.obravex.imageviewer;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Opens MultiImageShowActivity over a list of images and holds the limit the select mode checks.
 */
public class ImageShowSelectUtil {

    /**
     * Most images the select mode lets the user tick.
     */
    public static int maxSelectCount = 9;

    /**
     * @param mode MODE_SELECT turns on selecting, MODE_ACTION deleting, MODE_NORMAL only viewing
     */
    public static void showImages(Activity activity, ArrayList<String> imgPaths, ArrayList<String> imgPreviewPaths,
                                  ArrayList<String> imgPreSelected, ArrayList<Rect> orignorPositions,
                                  int currentPosition, @MultiImageShowFragment.ActionType int mode) {
        activity.startActivity(MultiImageShowActivity.createIntent(activity, imgPaths, imgPreviewPaths, imgPreSelected,
                orignorPositions, mode == MultiImageShowFragment.MODE_ACTION,
                mode == MultiImageShowFragment.MODE_SELECT, currentPosition));
    }
}
