// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (see Matisse.java): collects the
// options of one selection through the fork's shortened setters and builds the picker's Intent,
// which carries them as extras.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.Set;

public final class SelectionCreator {
    public static final String PICKER_ACTIVITY = "com.zhihu.matisse.ui.MatisseActivity";

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean countable, capture, originalEnable, showSingleMediaType, autoHideToolbar, cropEnabled;
    private ArrayList<String> selectedPaths;
    private int maxOriginalSize, maxSelectable = 1, gridExpectedSize, spanCount = 3, theme;
    private int cropWidth, cropHeight;
    private float thumbnailScale = 0.5f;
    private CaptureStrategy captureStrategy;
    private ImageEngine imageEngine;
    private a cropRatio;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /** Shows a number on each picked item. */
    public SelectionCreator b(boolean countable) { this.countable = countable; return this; }
    /** Offers sending the originals. */
    public SelectionCreator e(boolean originalEnable) { this.originalEnable = originalEnable; return this; }
    /** Offers taking a photo. */
    public SelectionCreator f(boolean capture) { this.capture = capture; return this; }
    /** Shows only one media type. */
    public SelectionCreator a(boolean showSingleMediaType) { this.showSingleMediaType = showSingleMediaType; return this; }
    /** The paths picked before, shown as picked. */
    public SelectionCreator a(ArrayList<String> selectedPaths) { this.selectedPaths = selectedPaths; return this; }
    /** Hides the toolbar on a single tap in the preview. */
    public SelectionCreator d(boolean autoHideToolbar) { this.autoHideToolbar = autoHideToolbar; return this; }
    /** The largest original, in MB. */
    public SelectionCreator c(int maxOriginalSize) { this.maxOriginalSize = maxOriginalSize; return this; }
    public SelectionCreator a(CaptureStrategy captureStrategy) { this.captureStrategy = captureStrategy; return this; }
    public SelectionCreator b(int maxSelectable) { this.maxSelectable = maxSelectable; return this; }
    /** The wished size of a grid cell in pixels. */
    public SelectionCreator e(int gridExpectedSize) { this.gridExpectedSize = gridExpectedSize; return this; }
    public SelectionCreator d(int spanCount) { this.spanCount = spanCount; return this; }
    public SelectionCreator a(float thumbnailScale) { this.thumbnailScale = thumbnailScale; return this; }
    public SelectionCreator a(ImageEngine imageEngine) { this.imageEngine = imageEngine; return this; }
    public SelectionCreator a(int theme) { this.theme = theme; return this; }
    /** Crops the picked image to this size. */
    public SelectionCreator a(int width, int height) { cropEnabled = true; cropWidth = width; cropHeight = height; return this; }
    public SelectionCreator a(a cropRatio) { this.cropRatio = cropRatio; return this; }

    /** The Intent that opens the picker with these options (null without an activity). */
    public Intent a() {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return null;
        }
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            types.add(type.toString());
        }
        Intent intent = new Intent().setComponent(new ComponentName(activity, PICKER_ACTIVITY));
        intent.putStringArrayListExtra("mime_types", types);
        intent.putExtra("max_selectable", maxSelectable);
        intent.putExtra("countable", countable);
        intent.putExtra("capture", capture);
        intent.putExtra("capture_authority", captureStrategy == null ? null : captureStrategy.authority);
        intent.putExtra("original_enable", originalEnable);
        intent.putExtra("max_original_size", maxOriginalSize);
        intent.putExtra("show_single_media_type", showSingleMediaType);
        intent.putExtra("auto_hide_toolbar", autoHideToolbar);
        intent.putExtra("grid_expected_size", gridExpectedSize);
        intent.putExtra("span_count", spanCount);
        intent.putExtra("thumbnail_scale", thumbnailScale);
        intent.putExtra("theme", theme);
        intent.putExtra("image_engine", imageEngine == null ? null : imageEngine.getClass().getName());
        if (selectedPaths != null) {
            intent.putStringArrayListExtra("selected_paths", selectedPaths);
        }
        if (cropEnabled) {
            intent.putExtra("crop_width", cropWidth);
            intent.putExtra("crop_height", cropHeight);
        }
        if (cropRatio != null) {
            intent.putExtra("crop_ratio_x", cropRatio.x);
            intent.putExtra("crop_ratio_y", cropRatio.y);
        }
        return intent;
    }
}
