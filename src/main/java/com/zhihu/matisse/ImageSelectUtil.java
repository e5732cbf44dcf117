/*
 * Builds the Intent that opens the media picker by passing a chain of settings to the
 * SelectionCreator that `Matisse.a(activity)` returns. The public methods pass default values down
 * a single path. `buildIntent` passes -1 for the count, `buildIntentForCount` fixes the type to
 * images, and `createSelectionCreator` adds -1 for both crop values.
 * `createSelectionCreatorWithCrop` then resolves the count and builds the chain.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.DeviceInfo;
import com.obravex.matisse.R;
import com.obravex.uikit.util.UIHelper;
import com.zhihu.matisse.engine.impl.FrescoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ImageSelectUtil {

    /**
     * Default counts, used only when the caller passes a count of zero or less.
     */
    static int singleMaxCount = 1;
    static int multiMaxCount = 9;

    public static Intent buildIntent(@NonNull Activity activity, boolean withOriginal, boolean needCheck, ArrayList<String> selectPathList) {
        // -1 means "pick the default count" further down.
        return buildIntentForCount(activity, withOriginal, needCheck, -1, selectPathList);
    }


    public static Intent buildIntentForCount(@NonNull Activity activity, boolean withOriginal, boolean needCheck, int maxSelectCount, ArrayList<String> selectPathList) {
        return buildIntentForType(activity, withOriginal, needCheck, maxSelectCount, MimeTypes.IMAGE, selectPathList);
    }

    private static Intent buildIntentForType(@NonNull Activity activity, boolean withOriginal, boolean needCheck, int maxSelectCount, @MimeTypes int type, ArrayList<String> selectPathList) {
        SelectionCreator selectionCreator = createSelectionCreator(withOriginal, needCheck, maxSelectCount, type, selectPathList, Matisse.a(activity));
        // Passes a null creator on as a null Intent.
        return selectionCreator != null ? selectionCreator.a() : null;
    }

    private static SelectionCreator createSelectionCreator(boolean withOriginal, boolean needCheck, int maxSelectCount, int mimeTypes, ArrayList<String> selectPathList, Matisse matisse) {
        return createSelectionCreatorWithCrop(withOriginal, needCheck, maxSelectCount, mimeTypes, selectPathList, matisse, -1, -1);
    }

    private static SelectionCreator createSelectionCreatorWithCrop(boolean withOriginal, boolean needCheck, int maxSelectCount, int mimeTypes, ArrayList<String> selectPathList, Matisse matisse, int cropX, int cropY) {
        // For example, `buildIntent(activity, true, false, paths)` arrives here with -1, so the
        // count becomes 1. With `needCheck` true it becomes 9.
        if (maxSelectCount <= 0) {
            maxSelectCount = needCheck ? multiMaxCount : singleMaxCount;
        }
        // A VIDEO type selects video only, IMAGE selects images only, and any other value selects
        // all types. The flag passed right after the type is true only when `needCheck` holds and
        // more than one item may be picked, so a count of 1 turns it off.
        SelectionCreator selectionCreator = matisse.a(mimeTypes == MimeTypes.VIDEO ? MimeType.ofVideo() : (mimeTypes == MimeTypes.IMAGE) ? MimeType.ofImage() : MimeType.ofAll()).b(needCheck && maxSelectCount > 1).e(withOriginal).f(mimeTypes != MimeTypes.VIDEO).a(mimeTypes == MimeTypes.VIDEO || mimeTypes == MimeTypes.IMAGE).a(selectPathList).d(!needCheck).c(10).a(new CaptureStrategy(true, Platform.getFileProviderAuthority())).b(maxSelectCount).e(thumbnailSize).d(1).a(0.85f).a(new FrescoEngine()).a(R.style.ImageSelect_DefaultTheme);
        // Crop settings are applied only for cropX ≥ 0, cropY > 0 and cropY > cropX. The -1, -1
        // pair from `createSelectionCreator` fails the first test.
        if (cropX >= 0 && cropY > 0 && cropY > cropX) {
            selectionCreator.a(cropX, cropY);
            selectionCreator.a(new a(cropX, cropY));
        }
        return selectionCreator;
    }

    /**
     * The screen width minus 2dp, split into four cells by integer division. For example, 1080px
     * minus 6px (2dp at 3x density) is 1074, and 1074 / 4 = 268.
     */
    private static int thumbnailSize = (DeviceInfo.getInstance().getScreenWidth() - UIHelper.dpToPx(Platform.getContext(), 2)) / 4;

    /**
     * SOURCE retention makes this a compile-time marker only; at run time the values are plain
     * ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MimeTypes {
        int IMAGE = 15;
        int VIDEO = 16;
    }
}
