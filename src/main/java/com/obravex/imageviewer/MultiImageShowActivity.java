/*
 * Runs a full-screen image pager in one of three modes and returns a list of paths to the caller.
 * createIntent packs the paths, flags and start position into extras. onCreate builds a bare
 * FrameLayout host and, after a storage-read permission request on newer platforms, setupFragment
 * adds a MultiImageShowFragment into it with the same extras. The fragment reports deletes and
 * selection changes through the ShowImgCallBack methods, and the activity applies them to its own
 * copies of the lists. On back, or when the fragment calls onDone, it sets RESULT_OK with either
 * the remaining paths or the selected paths and finishes.
 */
package com.obravex.imageviewer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.obravex.imageviewer.view.ImageViewer;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultSingleListener;

import java.util.ArrayList;

public class MultiImageShowActivity extends FragmentActivity implements ImageViewer.ShowImgCallBack {

    /**
     * Activity-side copy of the launch paths; onImageDelete shrinks it, so after deletes it holds
     * the paths still shown and is what the result carries when selection is off.
     */
    private ArrayList<String> imagePaths;
    /**
     * Activity-side copy of the pre-selected paths, changed by onImageSelected and
     * onImageUnselected; setupFragment leaves it non-null so those callbacks can use it directly.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Decides which list goes into EXTRA_RESULT: selectedPaths when true, imagePaths when false.
     */
    private boolean enableSelect = false;

    /**
     * Create the intent that starts the image pager activity
     *
     * @param imgPaths          大图地址数组
     * @param imgPreviewPaths   缩略图地址数组
     * @param imgPreSelected    默认已经选中的列表
     * @param orignorPositions  起始位置
     * @param enableDelete      是否支持删除
     * @param enableSelect      是否支持选择
     * @param currentPostion    当前位置
     */
    public static Intent createIntent(Context context, ArrayList<String> imgPaths, ArrayList<String> imgPreviewPaths,
                                      ArrayList<String> imgPreSelected, ArrayList<Rect> orignorPositions,
                                      boolean enableDelete, boolean enableSelect, int currentPostion) {
        // Only non-null optional lists are added; the fragment reads a missing key as null and
        // falls back (an empty selection, no preview paths, no KEY_ORIGNOR_RECTS), and it clamps a
        // negative currentPostion to 0.
        Intent imageIntent = new Intent(context, MultiImageShowActivity.class);
        imageIntent.putStringArrayListExtra(MultiImageShowFragment.KEY_IMG_PATHS, imgPaths);
        if (imgPreviewPaths != null) {
            imageIntent.putStringArrayListExtra(MultiImageShowFragment.KEY_IMG_PREVIEW_PATHS, imgPreviewPaths);
        }
        if (imgPreSelected != null) {
            imageIntent.putStringArrayListExtra(MultiImageShowFragment.KEY_IMG_PRE_SELECTED, imgPreSelected);
        }
        imageIntent.putExtra(MultiImageShowFragment.KEY_CURRENT_POSITION, currentPostion);
        imageIntent.putExtra(MultiImageShowFragment.KEY_ENABLE_DELETE, enableDelete);
        imageIntent.putExtra(MultiImageShowFragment.KEY_ENABLE_SELECT, enableSelect);
        if (orignorPositions != null) {
            imageIntent.putParcelableArrayListExtra(MultiImageShowFragment.KEY_ORIGNOR_RECTS, orignorPositions);
        }
        return imageIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay above the next lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id is both the container for the fragment transaction and the key used to find
        // the fragment again after recreation and on back.
        frameLayout.setId(R.id.showimg_activity_fragment);
        setContentView(frameLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On JELLY_BEAN and later the fragment is only added inside the permission callback, so
        // nothing is shown until that check returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PermissionUtil.requestPermissions(new DefaultSingleListener() {
                @Override
                public void onSinglePermissionChecked(PermissonResult permisionResult) {
                    // setupFragment runs whatever the permission result is; the result object is
                    // not inspected.
                    setupFragment();
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            setupFragment();
        }
    }

    private void setupFragment() {
        // The FrameLayout set in onCreate is the first child of the platform content view, and it
        // is the view given fitsSystemWindows.
        View androidContent = findViewById(android.R.id.content);
        View content = ((ViewGroup) androidContent).getChildAt(0);
        if (content != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            content.setFitsSystemWindows(true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePaths = bundle.getStringArrayList(MultiImageShowFragment.KEY_IMG_PATHS);
            enableSelect = bundle.getBoolean(MultiImageShowFragment.KEY_ENABLE_SELECT, false);
            selectedPaths = bundle.getStringArrayList(MultiImageShowFragment.KEY_IMG_PRE_SELECTED);
            // clone gives the activity lists separate from the ArrayList objects in the extras
            // bundle, which is also passed to the fragment as its arguments.
            imagePaths = (ArrayList<String>) imagePaths.clone();
            if (selectedPaths != null) {
                selectedPaths = (ArrayList<String>) selectedPaths.clone();
            }
        }
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.showimg_activity_fragment);
        // After recreation the fragment manager restores the fragment but not the callback field,
        // so only the callback is set again rather than adding a second fragment.
        if (existing instanceof MultiImageShowFragment) {
            ((MultiImageShowFragment) existing).setShowImgCallBack(MultiImageShowActivity.this);
        } else {
            // The fragment gets the same extras bundle as its arguments, so both sides read the
            // same keys.
            MultiImageShowFragment multiImageShowFragment = MultiImageShowFragment.newInstance(bundle);
            multiImageShowFragment.setShowImgCallBack(MultiImageShowActivity.this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.showimg_activity_fragment, multiImageShowFragment).commit();
        }

        // When no pre-selection was passed, an empty list is created here so the select and
        // unselect callbacks never see null.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.showimg_activity_fragment);
        // When the hosted fragment is an ImageViewer, it first runs its dismiss step and the
        // result is set only once it calls onDone; otherwise the result is set and default back
        // handling runs at once.
        if (fragment instanceof ImageViewer) {
            ((ImageViewer) fragment).onViewBackPressed(new ImageViewer.DoBackCallBack() {
                @Override
                public void onDone() {
                    Intent intent = new Intent();
                    if (!enableSelect) {
                        intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, imagePaths);
                    } else {
                        intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, selectedPaths);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent();
            if (!enableSelect) {
                intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, imagePaths);
            } else {
                intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, selectedPaths);
            }
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onImageDelete(String path, int postion) {
        if (imagePaths.contains(path)) {
            // Removes the first entry equal to path; the position argument is not used, so with
            // duplicate paths the first match goes.
            imagePaths.remove(path);
        }
    }

    @Override
    public void onImageSelected(String pathStr, int postion) {
        // Empty paths and paths already selected are ignored, so the list holds each selected path
        // once.
        if (!TextUtils.isEmpty(pathStr) && !selectedPaths.contains(pathStr)) {
            selectedPaths.add(pathStr);
        }
    }

    @Override
    public void onImageUnselected(String pathStr, int postion) {
        if (!TextUtils.isEmpty(pathStr)) {
            if (selectedPaths.contains(pathStr)) {
                selectedPaths.remove(pathStr);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit transition with R.anim.activity_out and no entering animation, for
        // every finish path including onDone and the back handler.
        overridePendingTransition(0, R.anim.activity_out);

    }

    @Override
    public void onDone() {
        // Called by the fragment as its back callback (title back, the ok button, a tap in normal
        // mode, or deleting the last image); the result rules match those in onBackPressed.
        Intent intent = new Intent();
        if (!enableSelect) {
            intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, imagePaths);
        } else {
            intent.putStringArrayListExtra(MultiImageShowFragment.EXTRA_RESULT, selectedPaths);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
