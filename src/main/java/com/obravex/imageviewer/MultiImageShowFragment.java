/*
 * Shows a list of image paths in a swipeable pager, one child fragment per page, with a title bar
 * and a bottom toolbar laid out by mode. Arguments read in onCreate choose the mode: select mode
 * keeps a capped set of chosen paths behind a checkbox, action mode deletes the current image
 * after confirmation, and normal mode shows only a position label and closes on tap. Every change
 * to the selection or path list is mirrored to the ShowImgCallBack, and back requests go through
 * onBackAction, which lets the current page run beforeDismiss toward its KEY_ORIGNOR_RECTS entry
 * before the callback or the activity finishes. ImagePagerAdapter caches page fragments in an
 * array sized to mPaths and rebuilds them when that size changes.
 */
package com.obravex.imageviewer;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obravex.imageviewer.view.ImageTitleBar;
import com.obravex.imageviewer.view.ImageViewer;
import com.obravex.permission.PermissionUtil;
import com.obravex.permission.PermissonResult;
import com.obravex.permission.listener.DefaultSingleListener;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Image show fragment which supports scaling and scrolling images.<br>
 * Usage:
 * <ol>
 * <li>Be sure to set {@link ImageViewer.ShowImgCallBack} for it</li>
 * <li>We take the parameter {@link #KEY_IMG_PATHS} as the image paths</li>
 * <li>The parameter {@link #KEY_IMG_PRE_SELECTED} used as the pre selected image paths</li>
 * <li>The parameter {@link #KEY_CURRENT_POSITION} used as the image position</li>
 * <li>If you want to use the image select, set {@link #KEY_ENABLE_DELETE} with <b>false</b>,
 * set {@link #KEY_ENABLE_SELECT} with <b>true</b>.</li>
 * <li>If you want to use the image delete, set {@link #KEY_ENABLE_SELECT} with <b>false</b>,
 * set {@link #KEY_ENABLE_DELETE} with <b>true</b>.</li>
 * </ol>
 */
public class MultiImageShowFragment extends Fragment implements ImageTitleBar.ImageTitleClickListener, ImageViewer {

    /**
     * Image paths
     */
    public static final String KEY_IMG_PATHS = "image_paths";

    /**
     * Image preview paths
     */
    public static final String KEY_IMG_PREVIEW_PATHS = "image_preview_paths";

    /**
     * Select image paths, used to show pre selected of this
     */
    public static final String KEY_IMG_PRE_SELECTED = "img_selected";

    /**
     * Current select image position
     */
    public static final String KEY_CURRENT_POSITION = "current_position";

    /**
     * Support select mode
     */
    public static final String KEY_ENABLE_SELECT = "enable_select";

    /**
     * Support delete mode
     */
    public static final String KEY_ENABLE_DELETE = "enable_delete";

    //the original rects
    public static final String KEY_ORIGNOR_RECTS = "orignor_rects";

    /**
     * result data relative with the extra result
     */
    public static final String EXTRA_RESULT = "extra_result";

    /**
     * Use the normal mode, supports zooming only
     */
    public static final int MODE_NORMAL = 12;
    /**
     * Use the select mode, supports select(单图标)
     */
    public static final int MODE_SELECT = 13;
    /**
     * Use the action mode, supports delete(垃圾桶图标)
     */
    public static final int MODE_ACTION = 14;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_NORMAL, MODE_SELECT, MODE_ACTION})
    public @interface ActionType {
    }


    //*************************************** Fields ***************************************

    private static final int MENU_SAVE_IMAGE = 21;

    /**
     * Paths
     */
    protected ArrayList<String> mPaths;

    /**
     * Preview Paths
     */
    protected ArrayList<String> mPreViewPaths;

    /**
     * Pre selected paths
     */
    private List mSelectedImgs;

    /**
     * Current position, default is 0
     */
    protected int mCurrentPosition;

    /**
     * The TitleBar of this activity
     */
    private ImageTitleBar mTitleBar;

    /**
     * The inflated root view; its background is turned black after creation and transparent again
     * on dismissal.
     */
    private View mContentView;

    /**
     * Wraps the bottom bar with the select checkbox and position text; it is created in initView,
     * so code that uses it runs after onCreateView.
     */
    private SelectToolbar mRlToolbar;

    /**
     * Action is delete or select or normal ,used default
     */
    @ActionType
    private int mActionMode = MODE_NORMAL;

    /**
     * The action callback of ImageShowActivity
     */
    private ShowImgCallBack mCallBack;

    /**
     * ViewPager
     */
    protected ViewPager mViewPager;
    /**
     * Created in initViewPager after onCreate has filled mPaths, because the adapter sizes its
     * page cache from mPaths when it is built.
     */
    protected ImagePagerAdapter mPagerAdapter;

    /**
     * the original rects
     */
    protected ArrayList<Rect> mOrginorRects;

    //************************************* Constructors and override functions *************************************
    public static MultiImageShowFragment newInstance(Bundle bundle) {

        // The bundle is stored as the fragment arguments so onCreate can read it again when the
        // framework recreates the fragment.
        MultiImageShowFragment multiImageShowFragment = new MultiImageShowFragment();
        multiImageShowFragment.setArguments(bundle);
        return multiImageShowFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its default, and mPaths stays null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mPaths = bundle.getStringArrayList(KEY_IMG_PATHS);
            mPreViewPaths = bundle.getStringArrayList(KEY_IMG_PREVIEW_PATHS);
            mSelectedImgs = bundle.getStringArrayList(KEY_IMG_PRE_SELECTED);
            mCurrentPosition = bundle.getInt(KEY_CURRENT_POSITION, 0);
            boolean isSelect = bundle.getBoolean(KEY_ENABLE_SELECT, false);
            boolean isDelete = bundle.getBoolean(KEY_ENABLE_DELETE, false);
            mOrginorRects = bundle.getParcelableArrayList(KEY_ORIGNOR_RECTS);
            if (mSelectedImgs == null) {
                mSelectedImgs = new ArrayList<>();
            }
            // Select wins when both flags are set: select and delete both true gives MODE_SELECT,
            // and delete alone gives MODE_ACTION.
            if (isSelect) {
                mActionMode = MODE_SELECT;
            } else {
                if (isDelete) {
                    mActionMode = MODE_ACTION;
                } else {
                    mActionMode = MODE_NORMAL;
                }
            }
            // A negative start position becomes 0; a position past the end is left as it is.
            mCurrentPosition = mCurrentPosition >= 0 ? mCurrentPosition : 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initViewPager, since the page change listener writes to
        // mTitleBar and mRlToolbar.
        mContentView = inflater.inflate(R.layout.fragment_multi_image_show, container, false);
        initView(mContentView);
        initViewPager(mContentView);
        // For the first 300 ms the root keeps its layout background, and only then turns black;
        // onBackAction sets it back to transparent.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.setBackgroundColor(Color.BLACK);
            }
        }, 300);
        return mContentView;
    }

    /**
     * Initial view pager
     */
    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Registering the pager means the long-click listener's showContextMenu call reaches
        // onCreateContextMenu below.
        registerForContextMenu(mViewPager);
        mPagerAdapter = new ImagePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentPosition in step with the visible page; delete, back, select and
                // save all read it.
                mCurrentPosition = position;
                if (mTitleBar != null) {
                    mTitleBar.setTitle(getPositionStr());
                    switch (mActionMode) {
                        case MODE_NORMAL:
                            mRlToolbar.setPositionText(getPositionStr());
                            break;
                        case MODE_SELECT:
                            // Select mode refreshes the count label and sets the checkbox from
                            // whether this page's path is already selected, since one checkbox
                            // serves every page.
                            mTitleBar.setActionButton(null, getSelectStr());
                            mTitleBar.setTitle(getPositionStr());

                            String path = mPaths.get(mCurrentPosition);
                            if (mSelectedImgs.contains(path)) {
                                mRlToolbar.selectCheckBox.setChecked(true);
                            } else {
                                mRlToolbar.selectCheckBox.setChecked(false);
                            }
                            break;
                        case MODE_ACTION:
                            mTitleBar.setTitle(getPositionStr());
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moves to the start page after the adapter is set; it also fires onPageSelected when the
        // index is not 0.
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    /**
     * Initial view
     */
    private void initView(View view) {
        mTitleBar = (ImageTitleBar) view.findViewById(R.id.titlebar);
        mRlToolbar = new SelectToolbar(view.findViewById(R.id.rl_toolbar));
        mRlToolbar.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRlToolbar.selectCheckBox.isChecked()) {
                    // When the cap is already reached, the tick just made is undone and a toast
                    // shows the cap. With maxSelectCount 9 and 9 paths selected, a tenth tick
                    // leaves the list at 9 and clears the checkbox.
                    if (mSelectedImgs.size() >= ImageShowSelectUtil.maxSelectCount) {
                        ToastUtils.showToast(getContext(), getString(R.string.select_to_more,
                                ImageShowSelectUtil.maxSelectCount));
                        mRlToolbar.selectCheckBox.setChecked(false);
                    } else {
                        String selectPath = mPaths.get(mCurrentPosition);
                        // The fragment's own list and the callback are both updated, so the title
                        // count and the activity result stay in agreement.
                        mSelectedImgs.add(selectPath);
                        if (mCallBack != null) {
                            mCallBack.onImageSelected(selectPath, mCurrentPosition);
                        }
                        mTitleBar.setActionButton(null, getSelectStr());
                    }
                } else {
                    String unSelectPath = mPaths.get(mCurrentPosition);
                    // Unticking removes the first entry equal to the current path and tells the
                    // callback, then refreshes the count label.
                    mSelectedImgs.remove(unSelectPath);
                    if (mCallBack != null) {
                        mCallBack.onImageUnselected(unSelectPath, mCurrentPosition);
                    }
                    mTitleBar.setActionButton(null, getSelectStr());
                }
            }
        });

        // Select mode shows both bars with the checkbox and the count button; action mode shows
        // only the title bar with a delete icon; normal mode shows only a transparent toolbar with
        // the position text and hides the title bar.
        switch (mActionMode) {
            case MODE_SELECT:
                mTitleBar.setVisibility(View.VISIBLE);
                mRlToolbar.show();
                mTitleBar.setActionButton(getResources().getDrawable(R.drawable.action_btn),
                        getSelectStr());
                mTitleBar.setTitle(getPositionStr());
                mRlToolbar.setPositionVisible(false);
                mRlToolbar.setCheckBoxVisible(true);
                mTitleBar.setOnClickListener(this);

                // Sets the checkbox for the start page, because onPageSelected does not fire when
                // the pager starts at index 0.
                String path = mPaths.get(mCurrentPosition);
                if (mSelectedImgs.contains(path)) {
                    mRlToolbar.selectCheckBox.setChecked(true);
                } else {
                    mRlToolbar.selectCheckBox.setChecked(false);
                }
                break;
            case MODE_ACTION:
                mTitleBar.setVisibility(View.VISIBLE);
                mTitleBar.setActionImage(R.drawable.icon_delete);
                mTitleBar.setTitle(getPositionStr());
                mTitleBar.setOnClickListener(this);
                break;
            default:
                mRlToolbar.show();
                mRlToolbar.setCheckBoxVisible(false);
                mRlToolbar.setPositionVisible(true);
                mRlToolbar.rootView.setBackgroundColor(Color.TRANSPARENT);
                mRlToolbar.setPositionText(getPositionStr());
                mTitleBar.setVisibility(View.GONE);
                break;
        }
        mTitleBar.setOnClickListener(this);
    }

    /**
     * Get position string
     */
    public String getPositionStr() {
        // Shows a 1-based position over the total: index 2 of 5 paths gives "3/5".
        return String.format("%s/%s", mCurrentPosition + 1, mPaths.size());
    }

    /**
     * Get select string which including pre selected
     */
    public String getSelectStr() {
        // Formats the selected count and the cap through a string resource, for example 2 and 9;
        // pre-selected paths count toward it.
        return getString(R.string.action_ok_with_pos, mSelectedImgs.size(), ImageShowSelectUtil.maxSelectCount);
    }

    /**
     * Gets the current page through the adapter, which returns the cached fragment or builds one.
     * An ImageShowView page receives its KEY_ORIGNOR_RECTS entry only when the list has one at
     * this index, otherwise null, and the given callback runs only after beforeDismiss reports
     * done. With no callback the host activity is finished directly.
     */
    private void onBackAction(final DoBackCallBack doBackCallBack) {
        Fragment imageFragment = mPagerAdapter.getItem(mCurrentPosition);
        if (imageFragment instanceof ImageShowView) {
            Rect targetRect = null;
            if (mOrginorRects != null && mOrginorRects.size() > mCurrentPosition) {
                targetRect = mOrginorRects.get(mCurrentPosition);
            }
            // The position label is hidden and the background cleared before the dismiss step
            // starts, so those run before beforeDismiss.
            mRlToolbar.setPositionVisible(false);
            if (mContentView != null) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
            ((ImageShowView) imageFragment).beforeDismiss(targetRect, new DoBackCallBack() {
                @Override
                public void onDone() {
                    if (doBackCallBack != null) {
                        doBackCallBack.onDone();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } else {
            if (doBackCallBack != null) {
                doBackCallBack.onDone();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onItemClicked(int id, View view) {
        switch (id) {
            // The back image and the action button both end the screen through onBackAction; in
            // select mode the action button is the count button.
            case ITEM_IMG_BACK:
            case ITEM_BTN_ACTION:
                onBackAction(mCallBack);
                break;
            case ITEM_IMG_ACTION:
                ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                fragment.setTitle(getString(R.string.image_action_hint))
                        .setMessage(getString(R.string.image_action_is_delete_pic))
                        .setLeftBtnText(getString(R.string.image_action_cancel))
                        .setRightBtnText(getString(R.string.image_action_confirm))
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //call the event
                                if (mCallBack != null) {
                                    // The callback gets the path before it is removed, while
                                    // mCurrentPosition still points at it.
                                    mCallBack.onImageDelete(mPaths.get(mCurrentPosition), mCurrentPosition);
                                }
                                mPaths.remove(mCurrentPosition);
                                // Picks the next index: with 3 paths at index 2, removal leaves 2
                                // and the index becomes 1; at index 1 it becomes 0; at index 0 it
                                // stays 0.
                                if (mPaths.size() >= mCurrentPosition && mCurrentPosition > 0) {
                                    mCurrentPosition--;
                                }
                                // When the last image is deleted the screen goes back with the
                                // callback, so the activity returns an empty list.
                                if (mPaths.size() == 0) {
                                    onBackAction(mCallBack);
                                }
                                // notifyDataSetChanged resizes the page cache to the new count
                                // and, with getItemPosition returning POSITION_NONE, makes the
                                // pager rebuild every page so each index shows the right path.
                                mPagerAdapter.notifyDataSetChanged();
                                mViewPager.setCurrentItem(mCurrentPosition);
                                mTitleBar.setTitle(getPositionStr());
                            }
                        });
                DialogHelper.showDialog(getActivity(), fragment, "confirm_dialog");
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SAVE_IMAGE:
                PermissionUtil.requestPermissions(new DefaultSingleListener() {
                    @Override
                    public void onSinglePermissionChecked(PermissonResult permisionResult) {
                        // The save runs only when the permission is granted, and only for a page
                        // that is an ImageShowView.
                        if(permisionResult.isGranted()) {
                            Fragment fragment = mPagerAdapter.getItem(mCurrentPosition);
                            if(fragment instanceof  ImageShowView){
                                ((ImageShowView) fragment).saveImageToDisk(getActivity());
                            }
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
        // The super result is returned even after handling MENU_SAVE_IMAGE.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Offers a single save item; it is reached only through the long-click listener, which
        // opens the menu only in normal mode.
        menu.add(Menu.NONE, MENU_SAVE_IMAGE, 1, getString(R.string.save_img_to_local));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onViewBackPressed(DoBackCallBack doBackCallBack) {
        // Entry point for the host activity's back button; the given callback runs after the
        // dismiss step instead of the stored mCallBack.
        onBackAction(doBackCallBack);
    }

    @Override
    public void setShowImgCallBack(ShowImgCallBack callBack) {
        // Not saved with the fragment, so a host must set it again after recreation, as the
        // activity does in setupFragment.
        this.mCallBack = callBack;
    }

    //******************************************** Helper Classes ************************************

    public interface ImageShowView {

        boolean hasImageLoaded();

        void saveImageToDisk(Context context);

        void setOnItemClickListener(View.OnClickListener onClickListener);

        void setOnItemLongClickListener(View.OnLongClickListener onLongClickListener);

        void beforeDismiss(Rect targetRect, DoBackCallBack doBackCallBack);
    }

    /**
     * Pager Adapter
     * 分页适配器
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * One slot per path, created when the adapter is built; notifyDataSetChanged swaps in a
         * new array when the path count changes, which drops every cached page.
         */
        private Fragment[] fragments = new Fragment[mPaths.size()];
        /**
         * Makes sure only the first page built at the start position gets its KEY_ORIGNOR_RECTS
         * entry.
         */
        private boolean initialRectPending = true;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments[position];
            // A cached fragment that is not detached is reused and told it is no longer the first
            // entry; it is cast to ImageFragment, so cached pages must be of that type.
            if (fragment != null && !fragment.isDetached()) {
                ((ImageFragment) fragment).setFirstTimeEnter(false);
                return fragment;
            } else {
                // When preview paths are given, that list is read at the same index as mPaths.
                String preViewPath = mPreViewPaths == null ? null : mPreViewPaths.get(position);
                // After the first build at the start position the flag is cleared, so pages built
                // later use the newInstance overload without a rect.
                if (mCurrentPosition == position && initialRectPending) {
                    Rect orignorRect = mOrginorRects != null && mOrginorRects.size() > mCurrentPosition ?
                            mOrginorRects.get(mCurrentPosition) : null;
                    fragment = ImageFragment.newInstance(mPaths.get(position), preViewPath, orignorRect);
                    initialRectPending = false;
                } else {
                    fragment = ImageFragment.newInstance(mPaths.get(position), preViewPath);
                }
                ((ImageShowView) fragment).setOnItemClickListener(mItemClickListener);
                ((ImageShowView) fragment).setOnItemLongClickListener(mLongClickListener);
                // The click and long-click listeners are attached before caching, so reused pages
                // keep them.
                fragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            if (mPaths != null) {
                return mPaths.size();
            } else {
                return 0;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The cache keeps its array when the count is unchanged; any change, such as a delete,
            // replaces it before the pager reloads.
            int count = mPaths.size();
            if (count != fragments.length) {
                fragments = new Fragment[mPaths.size()];
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager every existing page is invalid, so each notifyDataSetChanged builds
            // pages again through getItem.
            return PagerAdapter.POSITION_NONE;
        }
    }

    protected View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the views are not built yet but the root exists, initView is tried here; any
            // exception is printed and the tap is dropped when mTitleBar is still null.
            if (mTitleBar == null && mContentView != null) {
                try {
                    initView(mContentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mTitleBar == null) {
                return;
            }
            switch (mActionMode) {
                // Action mode toggles only the title bar; select mode toggles the title bar and
                // toolbar together; normal mode treats the tap as back.
                case MODE_ACTION:
                    if (mTitleBar.getVisibility() == View.VISIBLE) {
                        mTitleBar.setVisibility(View.INVISIBLE);
                    } else {
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case MODE_SELECT:
                    if (mTitleBar.getVisibility() == View.VISIBLE) {
                        mTitleBar.setVisibility(View.INVISIBLE);
                        mRlToolbar.hide();
                    } else {
                        mTitleBar.setVisibility(View.VISIBLE);
                        mRlToolbar.show();
                    }
                    break;
                default:
                    onBackAction(mCallBack);
                    break;
            }
        }
    };

    protected View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only normal mode opens the context menu, and only when the current page is an
            // ImageShowView; returning true consumes the long click in every mode.
            if (mPagerAdapter.getItem(mCurrentPosition) instanceof ImageShowView && mActionMode == MODE_NORMAL) {
                mViewPager.showContextMenu();
            }
            return true;
        }
    };

    /**
     * Holds the bottom toolbar's views so the fragment can switch visibility and text without
     * looking them up again.
     */
    static class SelectToolbar {
        private View rootView;
        CheckBox selectCheckBox;
        TextView positionText;

        public SelectToolbar(View rootView) {
            this.rootView = rootView;
            this.selectCheckBox = (CheckBox) rootView.findViewById(R.id.select_img);
            this.positionText = (TextView) rootView.findViewById(R.id.text_position);
        }

        public void setCheckBoxVisible(boolean isVisible) {
            if(isVisible){
                selectCheckBox.setVisibility(View.VISIBLE);
            }else{
                selectCheckBox.setVisibility(View.GONE);
            }
        }

        public void setPositionVisible(boolean isVisible) {
            if(isVisible){
                positionText.setVisibility(View.VISIBLE);
            }else{
                positionText.setVisibility(View.GONE);
            }
        }

        public void setPositionText(String text) {
            // A null text leaves the current label unchanged.
            if(text == null){
                return;
            }
            positionText.setText(text);
        }

        /**
         * show and hide change the whole bar, checkbox and position text together.
         */
        public void show(){
            rootView.setVisibility(View.VISIBLE);
        }

        public void hide(){
            rootView.setVisibility(View.GONE);
        }
    }

}
