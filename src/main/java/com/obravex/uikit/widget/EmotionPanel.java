/*
 * Builds a paged emoticon picker that inserts emoticon keys into an attached EditText and deletes
 * them again. On construction, initView reads the optional page size and splits
 * EmotionIdentifier.visibleValues() into one EmotionGridViewAdapter per page. Each page reserves
 * its last slot for a delete button. It then inflates one GridView page per adapter and hands the
 * prebuilt pages to a ViewPager through PanelPagerAdapter. Page changes redraw a dot navigator
 * bitmap via drawNavigator. Grid clicks go through insertEmotionIntoEditText and then to the
 * optional OnEmotionItemClickListener.
 */
package com.obravex.uikit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obravex.uikit.R;
import com.obravex.uikit.util.UIHelper;
import com.obravex.uikit.widget.EmotionParser.EmotionIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面版
 *
 */
public class EmotionPanel extends LinearLayout {
    /**
     * Number of grid columns on each page; see initView(LayoutInflater, int).
     */
    private static final int ITEM_NUMBER = 6;

    /**
     * Default number of slots per page, the delete slot included, used when no pageSize attribute
     * is set; it is also the base of the ViewPager height formula in initView().
     */
    private static final int PAGE_MAX_ITEM_NUMBER = 24;

    private View mView;

    private ViewPager mViewPager;

    private OnPanelScrollStateChangedListener mPanelScrollStateChangedListener;

    private ImageView cursorImage;

    /**
     * Prebuilt page views, one per entry of adapters and at the same index; PanelPagerAdapter only
     * adds and removes these, it never inflates.
     */
    private ArrayList<View> pageViews;

    private OnEmotionItemClickListener mOnEmotionItemClickListener;

    private int mItemWidth;

    private int mItemHeight;

    /**
     * One adapter per page, filled by fillAdapterByEmotions before pageViews is built from it.
     */
    private List<EmotionGridViewAdapter> adapters;

    /**
     * Slots per page from the pageSize attribute; 0, the value the one-argument constructor
     * leaves, means PAGE_MAX_ITEM_NUMBER is used.
     */
    private int mMaxPageItemNumber;

    /**
     * Target of insertions and deletions; while it is null, clicks change no text but still reach
     * mOnEmotionItemClickListener.
     */
    private EditText mEmotionEditText;

    private AnimationSet ShowanimationSet;

    private Animation sShowAnimation;

    private Animation sHideAnimation;

    private AnimationSet HideanimationSet2;

    /**
     * 初始化显示底部面板EmotionPanel动画..
     */
    private void initAnimation() {
        // 面板过渡动画
        ShowanimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Slides up from one parent height below to its resting place; only this translation gets
        // the 320 ms duration, and the set built with true shares one interpolator between both
        // children.
        sShowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        sShowAnimation.setDuration(320);
        ShowanimationSet.addAnimation(alphaAnimation);
        ShowanimationSet.addAnimation(sShowAnimation);

        // 面板过渡动画
        HideanimationSet2 = new AnimationSet(true);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        // Mirror of the show animation: moves down by one parent height while fading out.
        sHideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);

        sHideAnimation.setDuration(320);
        HideanimationSet2.addAnimation(alphaAnimation2);
        HideanimationSet2.addAnimation(sHideAnimation);
    }

    /**
     * 开始显示动画
     */
    public void startShowPanelAnimation() {
        startAnimation(ShowanimationSet);
    }

    /**
     * 开始隐藏动画
     */
    public void startHidePanelAnimation() {
        startAnimation(HideanimationSet2);
    }

    /**
     * 设置关联EditText,用来输入时插入表情图片.
     *
     * @param editText 输入EditText
     */
    public void setEmotionPanelEditText(EditText editText) {
        mEmotionEditText = editText;
    }

    public interface OnPanelScrollStateChangedListener {
        void onPanelScrollStateChanged(boolean isIdle);
    }

    /**
     * 设置emotionPanel滚动状态变化监听器
     *
     * @param listener 监听器
     */
    public void setOnPanelScollStateChangedListener(OnPanelScrollStateChangedListener listener) {
        mPanelScrollStateChangedListener = listener;
    }

    /**
     * viewpager页面滚动监听器
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            showNavigator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwards every scroll state change, not only page changes, so a listener can pause
            // work while the pager moves.
            if (mPanelScrollStateChangedListener != null) {
                // The listener gets true only when scrolling has stopped.
                mPanelScrollStateChangedListener.onPanelScrollStateChanged(state == ViewPager.SCROLL_STATE_IDLE);
            }
        }

    };

    /**
     * 插入emotion标签或进行删除表情操作.
     *
     * @param emotionIdentifier 表情
     * @param delPre            是否为删除标签
     */
    private void insertEmotionIntoEditText(EmotionIdentifier emotionIdentifier, boolean delPre) {
        if (mEmotionEditText == null) {
            return;
        }
        // Delete mode: removes a whole emoticon key when the cursor sits right after one,
        // otherwise behaves like a Backspace key press.
        if (delPre) {
            Editable editable = mEmotionEditText.getText();
            if (editable == null || editable.length() <= 0) {
                return;
            }
            String text = editable.toString();
            char[] chs = editable.toString().toCharArray();
            int idx = mEmotionEditText.getSelectionStart();
            // A getSelectionStart() of -1 or 0 fails this test and falls through to the simulated
            // key press.
            if (idx > 0 && chs[idx - 1] == ']') {
                // 在编辑框里找emotion标签开始标记
                int preIdx = text.lastIndexOf('[', idx - 1);
                // If no '[' precedes the cursor, or the bracketed text from it to the cursor is
                // not a known emoticon, only the single ']' is removed. Example: a key of length 4
                // ending at cursor 9 has preIdx 5, and delete(5, 9) drops it whole.
                if (preIdx < 0 || !EmotionParser.containsEmotion(text.substring(preIdx, idx))) {
                    preIdx = idx - 1;
                }
                editable.delete(preIdx, idx);
            } else {
                // Sends a full down/up DEL pair so the EditText applies its normal backspace
                // handling, including removal of a selected range.
                mEmotionEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                mEmotionEditText.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        } else {
            if (emotionIdentifier == null) {
                return;
            }
            int selectionStart = mEmotionEditText.getSelectionStart(); // 光标位置
            Editable emotionEditable = mEmotionEditText.getEditableText();

            // Without a cursor the key is treated as typed at the end of the text.
            if (selectionStart == -1) {
                selectionStart = mEmotionEditText.getText().length();
            }
            // Example: text of length 2, cursor 1, key of length 4 gives selectionEnd 5, so the
            // span covers characters 1 to 5.
            int selectionEnd = selectionStart + emotionIdentifier.key().length();
            // Inserting at an index equal to the length is routed to append, which puts the key in
            // the same place.
            if (selectionStart >= 0 && selectionStart < emotionEditable.length()) {
                emotionEditable.insert(selectionStart, emotionIdentifier.key());
            } else {
                emotionEditable.append(emotionIdentifier.key());
            }

            // The span must be added after the key text is in the Editable, since it is laid over
            // the range [selectionStart, selectionEnd).
            EmotionParser.insertEmotionSpan(getContext(), mEmotionEditText, emotionIdentifier.key(), selectionStart, selectionEnd);

            // Guards setSelection against an end past the text, which would throw.
            if (selectionEnd <= mEmotionEditText.getEditableText().length()) {
                mEmotionEditText.setSelection(selectionEnd); // 光标定位到表情标签末尾
            }
        }
    }

    public interface OnEmotionItemClickListener {
        void onItemClick(EmotionIdentifier emotionIdentifier, boolean isDeleteBtn);
    }

    public void setOnEmotionItemClickListener(OnEmotionItemClickListener listener) {
        mOnEmotionItemClickListener = listener;
    }

    public EmotionPanel(Context context) {
        super(context);
        initView();
    }

    public EmotionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute must be read before initView(), which uses mMaxPageItemNumber both for the
        // pager height and for the page size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmotionPanel);
        mMaxPageItemNumber = a.getInt(R.styleable.EmotionPanel_pageSize, 0);
        a.recycle();
        initView();
    }

    private void initView() {
        initAnimation();
        // Each grid cell is a 48 dp square, converted to pixels once and copied into every
        // adapter.
        mItemWidth = UIHelper.dipToPx(getContext(), 48);
        mItemHeight = UIHelper.dipToPx(getContext(), 48);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mView = mInflater.inflate(R.layout.emotion_panel, this);
        mViewPager = (ViewPager) mView.findViewById(R.id.vPager);

        // 如果用户自定义了最大页面item数量，则调整VIEWPAGER高度
        if (mMaxPageItemNumber > 0) {
            LayoutParams params = (LayoutParams) mViewPager.getLayoutParams();
            // Height grows with the page size at 200 dp per 24 slots plus 10 dp, using integer
            // division. Example: pageSize 12 gives 12*200/24+10 = 110 dp, and 18 gives 160 dp.
            params.height = UIHelper.dipToPx(getContext(), mMaxPageItemNumber * 200 / PAGE_MAX_ITEM_NUMBER + 10);
            mViewPager.setLayoutParams(params);
        }

        // Set before the adapter so onPageSelected keeps the navigator in step from the start.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        cursorImage = (ImageView) mView.findViewById(R.id.cursor);
        adapters = new ArrayList<EmotionGridViewAdapter>();
        // Adapters must exist before the loop below, which builds exactly one page per adapter.
        fillAdapterByEmotions();
        pageViews = new ArrayList<View>(adapters.size());
        for (int i = 0; i < adapters.size(); i++) {
            pageViews.add(initView(mInflater, i));
        }
        PanelPagerAdapter mPagerAdapter = new PanelPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // The pager does not report its initial page through onPageSelected, so the first dot is
        // drawn here.
        showNavigator(0); // 显示第一页导航标记
    }

    /**
     * 填充adapter
     */
    private void fillAdapterByEmotions() {
        int mEmotionsLenght = EmotionIdentifier.visibleValues().length;
        // Each page takes pageItemNumber - 1 emoticons and keeps its final slot for the delete
        // button.
        int pageItemNumber = mMaxPageItemNumber > 0 ? mMaxPageItemNumber : PAGE_MAX_ITEM_NUMBER;
        for (int i = 0; i < mEmotionsLenght; ) {
            EmotionGridViewAdapter mEmotionGridViewAdapter = new EmotionGridViewAdapter(getContext());
            mEmotionGridViewAdapter.mItemWidth = mItemWidth;
            mEmotionGridViewAdapter.mItemHeight = mItemHeight;
            // The outer loop advances i only inside this inner loop. Example: 50 emoticons at 24
            // slots give pages holding 23, 23 and 4 emoticons.
            EmotionIdentifier[] emotionList2 = new EmotionIdentifier[pageItemNumber - 1];
            for (int idx = 0; idx < emotionList2.length && i < mEmotionsLenght; idx++, i++) {
                emotionList2[idx] = EmotionIdentifier.visibleValues()[i];
            }
            mEmotionGridViewAdapter.setList(emotionList2);
            // 使用额外的item填充最后一页，使删除按钮显示在最后一个位置
            while (mEmotionGridViewAdapter.getList().size() < pageItemNumber) {
                mEmotionGridViewAdapter.getList().add(null);
            }
            adapters.add(mEmotionGridViewAdapter);
        }
    }

    /**
     * 自定义EmotionGridViewAdapter
     *
     */
    private static class EmotionGridViewAdapter extends BaseAdapter {
        private static class GridItemHolder {
            ImageView image;
        }

        /**
         * Null entries are blank cells, except the last position, which is the delete button.
         */
        protected List<EmotionIdentifier> mList = new ArrayList<EmotionIdentifier>();

        private Context context;

        private int mItemWidth;

        private int mItemHeight;

        public EmotionGridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List<EmotionIdentifier> mList) {
            this.mList = mList;
        }

        public List<EmotionIdentifier> getList() {
            return mList;
        }

        /**
         * Copies into a growable ArrayList because fillAdapterByEmotions appends padding through
         * getList() afterwards.
         */
        public void setList(EmotionIdentifier[] mList) {
            List<EmotionIdentifier> ll = new ArrayList<EmotionIdentifier>(mList.length);
            for (EmotionIdentifier item : mList) {
                ll.add(item);
            }
            setList(ll);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;
            // Reuses a recycled cell through its holder tag and creates a plain ImageView only
            // when none is passed in.
            if (convertView == null) {
                convertView = new ImageView(context);
                holder = new GridItemHolder();
                holder.image = (ImageView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // Cells stay non-clickable and non-focusable so touches reach the GridView's item
            // click listener instead.
            holder.image.setClickable(false);
            holder.image.setFocusable(false);
            holder.image.setFocusableInTouchMode(false);
            EmotionIdentifier emotionIdentifier = mList.get(position);
            holder.image.setLayoutParams(new GridView.LayoutParams(mItemWidth, mItemHeight));
            // A real emoticon shows its image; a null in the last position shows the delete icon;
            // any other null cell is cleared of image and background, so recycled views keep no
            // old picture.
            if (emotionIdentifier != null || position + 1 == getCount()) {
                if (emotionIdentifier == null) {
                    holder.image.setImageResource(R.drawable.emotion_delete);
                } else {
                    holder.image.setImageResource(emotionIdentifier.resid());
                }
                holder.image.setBackgroundResource(R.drawable.emotion_item_background);
            } else {
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundDrawable(null);
            }
            return convertView;
        }
    }

    /**
     * 滚动到对应页
     *
     * @param position 页索引位置
     */
    public void showPage(int position) {
        // Jumps without smooth scrolling and redraws the dots directly, not waiting for a page
        // callback.
        mViewPager.setCurrentItem(position, false);
        showNavigator(position);
    }

    /**
     * 显示导航标记
     *
     * @param selectedPage 当前页
     */
    private void showNavigator(int selectedPage) {
        // The navigator takes a 1-based page number, hence selectedPage + 1. The unselected dot
        // goes in the dotOpen slot and is drawn for every page, while the selected dot is drawn
        // over one of them.
        Bitmap bitmap = drawNavigator(getContext(), pageViews.size(), selectedPage + 1,
                R.drawable.emotion_slide_dot_unselected, R.drawable.emotion_slide_dot_selected);
        cursorImage.setImageBitmap(bitmap);
    }

    /**
     * 绘制导航标记
     *
     * @param context    上下文
     * @param totalPages 总页数
     * @param selected   当前页的编号
     * @param dotOpen    标记关闭状态的资源
     * @param dotClose   标记打开状态的资源
     * @return 导航标签位图
     */
    public static Bitmap drawNavigator(Context context, int totalPages, int selected, int dotOpen, int dotClose) {
        // Uses a 6 px gap between dots.
        return drawNavigator(context, totalPages, selected, dotOpen, dotClose, 6);
    }

    public static Bitmap drawNavigator(Context context, int totalPages, int selected, int dotOpen, int dotClose, int dotSpace) {
        Resources resources = context.getResources();
        Drawable close = resources.getDrawable(dotClose);

        int width = close.getIntrinsicWidth();
        int height = close.getIntrinsicHeight();
        // Each page gets one dot width plus one gap, so a gap trails the last dot; the height
        // comes from the dotClose drawable. Example: 3 pages, 10 px dots and 6 px gap give a 48 x
        // height bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width * totalPages + dotSpace * totalPages, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap open = BitmapFactory.decodeResource(context.getResources(), dotOpen);

        for (int i = 0; i < totalPages; i++) {
            // Draws the dotOpen image in every slot first, so the dotClose drawable painted
            // afterwards covers the selected one.
            canvas.drawBitmap(open, i * width + dotSpace * i, 0, null);
        }
        // Slot selected - 1 starts at (selected-1)*(width+dotSpace). Example: selected 2 with 10
        // px dots and a 6 px gap gives bounds 16 to 26.
        close.setBounds((selected - 1) * width + dotSpace * (selected - 1), 0, selected * width + dotSpace * (selected - 1), height);
        close.draw(canvas);
        return bitmap;
    }

    /**
     * 自定义PagerAdapter
     */
    private class PanelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once in initView() and only attached here; destroyItem detaches the
            // same instance, so grid state and adapters survive paging.
            View page = pageViews.get(position);
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    @SuppressLint("InflateParams")
    private View initView(LayoutInflater inflater, int position) {
        View view = inflater.inflate(R.layout.emotion_panel_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.emotion_gridview);
        gridView.setColumnWidth(mItemWidth);
        // These spacings are later overwritten with 2 below, so the final gap is 2 px.
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setNumColumns(ITEM_NUMBER);
        gridView.setSelected(false);

        // The page at a given index always uses the adapter at the same index, which keeps
        // pageViews and adapters aligned.
        final EmotionGridViewAdapter adapter = adapters.get(position);
        gridView.setAdapter(adapter);

        FrameLayout.LayoutParams gridViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        gridViewParams.gravity = Gravity.CENTER;
        gridViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        gridView.setVerticalSpacing(2);
        gridView.setHorizontalSpacing(2);
        gridView.setLayoutParams(gridViewParams);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // This position is the cell within this grid and shadows the page index of the
                // enclosing method.
                EmotionIdentifier emotionIdentifier = (EmotionIdentifier) adapter.getItem(position);
                // The final cell of each page is the delete button, and its item is null by
                // construction.
                final boolean delPre = position + 1 == adapter.getCount();
                // Blank padding cells are ignored, so neither the EditText nor the listener sees
                // them.
                if (emotionIdentifier != null || delPre) {
                    insertEmotionIntoEditText(emotionIdentifier, delPre);
                    // The listener runs after the text has already changed and gets a null
                    // identifier for the delete button.
                    if (mOnEmotionItemClickListener != null) {
                        mOnEmotionItemClickListener.onItemClick(emotionIdentifier, delPre);
                    }
                }
            }
        });
        return view;
    }
}
