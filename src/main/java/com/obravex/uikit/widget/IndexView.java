/*
 * Draws a vertical strip of index letters inside a rectangle derived from the measured size,
 * padding, bar width, height weight and gravity, and turns touches on that strip into a selected
 * row index. initBar computes the touch rectangle and row height after construction and on every
 * measure. onTouchEvent maps the touch y to a row through getTouchedIndex, reports it to the
 * listener and updates an optional floating hint TextView held in the window manager. While a
 * finger is down, draw asks the IndexPosProvider for a per-row scale, alpha and sideways offset,
 * so a provider can make rows grow and shift around the touch point.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obravex.uikit.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class IndexView extends View {

    /**
     * Default rows, drawn top to bottom. draw shows only the first character of each non-empty
     * entry, while the listener and the hint receive the full string.
     */
    private String[] mIndexText = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private int mTextColor;
    /**
     * Height of one row in pixels: touch area height divided by the entry count, recomputed in
     * initBar, setIndexText and draw.
     */
    private float mPerTextHeight;

    private HintViewParams mFloatViewParam;

    private TextView mFloatView;
    private WindowManager mWindowManager;
    /**
     * While false, initFloatView creates nothing and removes any attached hint view, and
     * showFloatView and hideFloatView do nothing.
     */
    private boolean mEnableFloatViewToast = false;
    /**
     * Lock shared by the posted add/update runnable and the removal branch of initFloatView,
     * guarding mIsAttactedToWindow.
     */
    private Object mSyncObj = new Object();
    /**
     * Tracks whether mFloatView is in the window manager, choosing between updateViewLayout and
     * addView.
     */
    private boolean mIsAttactedToWindow = false;

    /**
     * Last row computed by getTouchedIndex; draw passes it to the provider to mark the current
     * row.
     */
    private int mSelectIndex;
    /**
     * Letter area in view coordinates; an ACTION_DOWN outside it is refused.
     */
    private RectF mTouchArea = new RectF();

    /**
     * Set by a down inside the touch area and cleared on up or cancel; move handling and the
     * scaled drawing apply only while it is true.
     */
    private boolean mIsTouching = false;
    private onIndexSelectListener mListener;

    /**
     * Width of the strip, placed against the left or right padding edge depending on mPosGravity.
     */
    private int mBarWidth;
    /**
     * Inner paddings used only in draw to shift the letter centre line inside the strip.
     */
    private int mBarPaddingLeft;
    private int mBarPaddingRight;

    private int mBarGravity;

    private int mViewHeight;
    private int mViewWidth;

    private  Paint mTextPaint;

    /**
     * Largest sideways distance passed to the provider's getPosition; initBar caps it at the free
     * width beside the strip.
     */
    private int mFloatingWidth;

    private float mBarHeightWeight;//减少器绘制的高度权重 [0.0, 1.0]

    private int mPosGravity;//位置

    /**
     * Y of the latest down or move, passed to the provider's getScale.
     */
    private float mCurrentY;

    /**
     * Hooks for per-row scale, alpha and offset; starts as a no-op provider so draw never needs a
     * null check.
     */
    private IndexPosProvider mIndexProvider;

    private boolean mLazyPosition;//滑动过程中是否设置选中位置

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults set before initialize so handTypedArray can overwrite the weight and floating
        // width from XML; the size fields are still zero here, so the first initBar gives an empty
        // area until onMeasure runs.
        mFloatingWidth = 0;
        mBarHeightWeight = 1.0f;
        mPosGravity = PosAlign.Pos_Align_Right;
        mIndexProvider = new NoOpIndexPosProvider();
        mLazyPosition = false;
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStrokeWidth(2);

        handTypedArray(context, attrs);

        // Applied after the attributes are read because mTextColor comes from them.
        mTextPaint.setColor(mTextColor);
        initBar();
    }

    /**
     * Recomputes the touch rectangle. The padded height is split into the bar height y = height ×
     * weight and the leftover; for example a 1000 px padded height with weight 0.6 gives a 600 px
     * bar and 400 px leftover, so Center starts it 200 px below the top padding and Align_End 600
     * px above the bottom padding.
     */
    private void initBar() {
        int right;
        // Left alignment puts the strip's right edge one bar width past the left padding;
        // otherwise the strip hugs the right padding.
        if (mPosGravity == PosAlign.Pos_Align_Left) {
            right = getPaddingLeft() + mBarWidth;
        } else {
            right = mViewWidth - getPaddingRight();
        }
        int top = getPaddingTop();
        int bottom = mViewHeight - getPaddingBottom();
        int height = bottom - top;
        int y = (int)(height * mBarHeightWeight);
        height = height - y;

        int maxWidth = mViewWidth - getPaddingLeft() - getPaddingRight() - mBarWidth;
        // Only a positive free width caps the value, and a negative floating width is replaced by
        // it; for a 500 px wide view with 20 px paddings and a 100 px bar, maxWidth is 360, so 400
        // or -1 becomes 360 while 200 stays.
        if (maxWidth > 0 && (maxWidth < mFloatingWidth || mFloatingWidth < 0)) {
            mFloatingWidth = maxWidth;
        }

        switch (mBarGravity) {
            case BarGravity.Center:
                top += height/2;
                break;

            case BarGravity.Align_End:
                top = bottom - y;
                break;

            case BarGravity.Align_Start:
                break;

            default:
                break;
        }

        int left = right - mBarWidth;
        mTouchArea.set(left, top, right, top + y);

        // With 27 entries and a 540 px area each row is 20 px, giving a base text size of 15 px on
        // the next line.
        mPerTextHeight = mTouchArea.height() / mIndexText.length * 1.0f;
        mTextPaint.setTextSize(mPerTextHeight * 0.75f);
        // The provider gets a copy, so changes it makes to the rectangle do not reach mTouchArea.
        mIndexProvider.onIndexChanged(mIndexText.length, new RectF(mTouchArea));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the spec sizes directly rather than the measured dimensions, so the bar is laid out
        // from the size the parent offers.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        initBar();
    }

    /**
     * Builds the hint TextView once when enabled, then posts a runnable that applies the current
     * HintViewParams and either adds the view to the window or updates its layout. When disabled
     * it removes an attached view immediately.
     */
    private synchronized void initFloatView() {
        Context context = getContext();
        if (mFloatView == null && mEnableFloatViewToast) {
            // Created from the application context and starts invisible; showFloatView makes it
            // visible on selection.
            mFloatView = new TextView(context.getApplicationContext());
            Drawable bgDrawable = context.getResources().getDrawable(R.drawable.bg_indexview_hint);
            // setBackground exists only from API 16, so older versions use the older setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mFloatView.setBackgroundDrawable(bgDrawable);
            } else {
                mFloatView.setBackground(bgDrawable);
            }
            mFloatView.setGravity(Gravity.CENTER);
            mFloatView.setVisibility(INVISIBLE);
        }

        if (mEnableFloatViewToast) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            post(new Runnable() {
                // 此类主要是将一个view绑定到WindowManager上
                @Override
                public void run() {
                    synchronized (mSyncObj) {
                        // Checked again inside the runnable because the flag can be cleared
                        // between posting and running, for example by onDestory.
                        if (mWindowManager != null && mEnableFloatViewToast) {
                            mFloatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFloatViewParam.textSize);
                            mFloatView.setTextColor(mFloatViewParam.textColor);
                            // The hint window is neither focusable nor touchable, so touches keep
                            // reaching this view.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams
                                    (mFloatViewParam.width, mFloatViewParam.height,
                                            WindowManager.LayoutParams.TYPE_APPLICATION,
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                            PixelFormat.TRANSLUCENT);
                            if (mIsAttactedToWindow) {
                                mWindowManager.updateViewLayout(mFloatView, lp);
                            } else {
                                mWindowManager.addView(mFloatView, lp);
                                mIsAttactedToWindow = true;
                            }
                        }
                    }
                }
            });
        } else {
            if (mWindowManager != null) {
                synchronized (mSyncObj) {
                    if (mIsAttactedToWindow) {
                        mWindowManager.removeViewImmediate(mFloatView);
                        mIsAttactedToWindow = false;
                    }
                }
            }
        }
    }

    /**
     * Reads XML attributes with defaults: a 240 by 240 px hint view, 18 px white hint text, full
     * height weight, a 100 px bar, zero paddings, red letters and zero floating width.
     */
    private void handTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexView);
        final int hintViewWidth = typedArray.getDimensionPixelSize
                (R.styleable.IndexView_hintview_width, 240);
        final int hintViewHeight = typedArray.getDimensionPixelSize
                (R.styleable.IndexView_hintview_height, 240);
        // Read as a whole pixel size, then widened to float.
        final float textSize = typedArray.getDimensionPixelSize
                (R.styleable.IndexView_hinttext_size, 18);
        final int textColor = typedArray.getColor(R.styleable.IndexView_hinttext_color, 0xFFFFFFFF);
        mFloatViewParam = new HintViewParams(hintViewWidth, hintViewHeight, textSize, textColor);

        mBarHeightWeight = typedArray.getFloat(R.styleable.IndexView_barHeightWeight, 1.0f);

        mBarWidth = typedArray.getDimensionPixelSize(R.styleable.IndexView_barWidth, 100);
        mBarPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.IndexView_barPaddingLeft, 0);
        mBarPaddingRight = typedArray.getDimensionPixelSize(R.styleable.IndexView_barPaddingRight, 0);

        mTextColor = typedArray.getColor(R.styleable.IndexView_barTextColor, 0xFFFF0000);
        // Gravity is read as a string: "1" means start, "2" means end, and anything else,
        // including a missing attribute, centres the bar.
        final String barGravity = typedArray.getString(R.styleable.IndexView_barGravity);
        if ("1".equals(barGravity)) {
            mBarGravity = BarGravity.Align_Start;
        } else if ("2".equals(barGravity)) {
            mBarGravity = BarGravity.Align_End;
        } else {
            mBarGravity = BarGravity.Center;
        }

        mFloatingWidth = typedArray.getDimensionPixelSize(R.styleable.IndexView_floatingWidth, 0);

        typedArray.recycle();
    }

    /**
     * Disables the hint and detaches it at once; clearing the flag first makes an already posted
     * runnable skip re-adding the view.
     */
    public void onDestory() {
        mEnableFloatViewToast = false;
        if (mWindowManager != null && mIsAttactedToWindow) {
            mWindowManager.removeViewImmediate(mFloatView);
            mIsAttactedToWindow = false;
        }
    }

    /**
     * Null is ignored and the previous provider kept; a new provider is told the current count and
     * area right away.
     */
    public void setIndexPosProvider(IndexPosProvider indexProvider) {
        if (indexProvider != null)  {
            mIndexProvider = indexProvider;
            mIndexProvider.onIndexChanged(mIndexText.length, new RectF(mTouchArea));
        }
    }

    /**
     * Each call re-runs initFloatView, so turning it on adds the hint window and turning it off
     * removes it.
     */
    public void enableFloatViewToast(boolean flag) {
        mEnableFloatViewToast = flag;
        initFloatView();
    }

    /**
     * New sizes reach the window through the posted runnable, which calls updateViewLayout if the
     * hint is already attached.
     */
    public void setHintViewParams(int width, int height) {
        mFloatViewParam.width = width;
        mFloatViewParam.height = height;
        initFloatView();
    }

    public void setHintViewTextParams(int textSize, int color) {
        mFloatViewParam.textColor = color;
        mFloatViewParam.textSize = textSize;
        initFloatView();
    }

    /**
     * The size set here lasts only until initBar runs again, for example on the next measure.
     */
    public void setIndexTextParams(float textSize, int color) {
        mTextColor = color;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Null is ignored; the new count is reported to the provider with the current area, and draw
     * recomputes the row height on each frame.
     */
    public void setIndexText(String[] indexText) {
        if (indexText != null) {
            mIndexText = indexText;
            mPerTextHeight = mTouchArea.height() / mIndexText.length;
            mIndexProvider.onIndexChanged(mIndexText.length, new RectF(mTouchArea));
        }
    }

    public void setPosGravity(@PosAlign int posAlign) {
        mPosGravity = posAlign;
    }

    public void setItemSelectedListener(onIndexSelectListener listener) {
        this.mListener = listener;
    }

    public void setLazyPosition(boolean flag) {
        mLazyPosition = flag;
    }

    /**
     * Re-runs initBar so the new width is capped against the free space, then requests a redraw
     * that may be issued from any thread.
     */
    public void setFloatingWidth(int floatingWidth) {
        mFloatingWidth = floatingWidth;

        initBar();
        postInvalidate();
    }

    /**
     * Returning false for a down outside the strip lets the gesture go to other views; every other
     * event is consumed and triggers a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mCurrentY = event.getY();
                if (mTouchArea.contains(event.getX(), event.getY())) {
                    int selectedIndex = getTouchedIndex(event.getX(), event.getY());
                    onItemSelected(selectedIndex);
                    mIsTouching = true;
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                // In lazy mode the row is reported only here, from the lift or cancel position,
                // instead of on each move.
                if (mLazyPosition) {
                    int index = getTouchedIndex(event.getX(), event.getY());
                    onItemSelected(index);
                }
                hideFloatView();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsTouching) {
                    mCurrentY = event.getY();
                    int selectedIndex = getTouchedIndex(event.getX(), event.getY());

                    if (!mLazyPosition) {
                        onItemSelected(selectedIndex);//如果lazy position,滑动过程中不设置当前滑动项
                    }
                }
                break;

            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Draws each row's first character centred in its row. While touching, the provider's scale s
     * enlarges the base size to size × (1 + s), its alpha is applied, and its offset shifts the
     * letter toward the view's inside. Size, color and alpha are restored after the loop so the
     * next frame starts from the base values.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float startY = mTouchArea.top;
        int length = mIndexText.length;

        Rect bounds = new Rect();
        mPerTextHeight = mTouchArea.height() / mIndexText.length * 1.0f;
        mTextPaint.setColor(mTextColor);
        float oldSize = mTextPaint.getTextSize();
        // 文字到中轴线的距离
        float offset = 0.0f;
        float startX;
        if (mPosGravity == PosAlign.Pos_Align_Left) {//PosAlignLeft
            // Centre line after removing the side padding; a 100 px strip with 20 px left padding
            // centres at left + 20 + 40 = left + 60.
            startX = mTouchArea.left + mBarPaddingLeft + (mTouchArea.width() - mBarPaddingLeft) / 2.0f;
        } else {//PosAlignRight
            // With right alignment the padding is taken from the right side: a 100 px strip with
            // 20 px padding centres at left + 40.
            startX = mTouchArea.left + (mTouchArea.width() - mBarPaddingRight) / 2.0f;
        }

        int startAlpha = mTextPaint.getAlpha();
        for (int i = 0; i < length; ++i) {
            String text = mIndexText[i];
            if (!TextUtils.isEmpty(text)) {
                text = text.substring(0, 1);
                if (mIsTouching) {
                    float scale = mIndexProvider.getScale(i, mSelectIndex, mCurrentY);
                    offset = mIndexProvider.getPosition(mFloatingWidth, scale);
                    float textSize = oldSize + oldSize * scale;

                    int alpha = mIndexProvider.getAlpha(i, i == mSelectIndex, scale);
                    //RGB255变化成到0的变化
                    mTextPaint.setAlpha(alpha);
                    mTextPaint.setTextSize(textSize);
                } else {
                    mTextPaint.setTextSize(oldSize);
                    mTextPaint.setAlpha(255);
                }

                mTextPaint.getTextBounds(text, 0, text.length(), bounds);

                // 先画文字的左边，再加上高度的一半
                float x;
                // Offset moves letters right for left alignment and left otherwise, away from the
                // view's edge.
                if (mPosGravity == PosAlign.Pos_Align_Left) {
                    x = startX - bounds.width() / 2 + offset;
                } else {
                    x = startX - bounds.width() / 2 - offset;
                }
                // Baseline sits at the row's vertical centre plus half the glyph height; 20 px
                // rows with a 14 px glyph put it 17 px below the row top.
                float y = (mPerTextHeight + bounds.height()) / 2.0f + startY;
                canvas.drawText(text, x, y, mTextPaint);
            }
            // Advanced for empty entries too, so an empty string leaves a blank row.
            startY += mPerTextHeight;
        }
        mTextPaint.setTextSize(oldSize);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAlpha(255);
    }

    private int getTouchedIndex(float x, float y) {
        // Also stores mSelectIndex, which draw uses. With 30 px rows, y from 30 up to 60 below the
        // top gives index 1. Results below 0 or past the end are clamped. x is not used.
        mSelectIndex = (int) ((y - mTouchArea.top) / mPerTextHeight);
        if (mSelectIndex >= mIndexText.length) {
            mSelectIndex = mIndexText.length - 1;
        }
        if (mSelectIndex < 0) {
            mSelectIndex = 0;
        }
        return mSelectIndex;
    }

    /**
     * The index is in range because getTouchedIndex clamps it; the listener gets the full entry,
     * and the hint shows it when enabled.
     */
    private void onItemSelected(int index) {
        String content = mIndexText[index];

        if (mListener != null) {
            mListener.onIndexSelected(index, content);
        }

        showFloatView(content);
    }

    private void showFloatView(String content) {
        if (mEnableFloatViewToast && mFloatView != null) {
            mFloatView.setText(content);
            mFloatView.setVisibility(VISIBLE);
        }
    }

    private void hideFloatView() {
        if (mEnableFloatViewToast && mFloatView != null) {
            mFloatView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Source-only int constants for the side the strip hugs, taken by setPosGravity.
     */
    @IntDef({IndexView.PosAlign.Pos_Align_Left, IndexView.PosAlign.Pos_Align_Right})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface PosAlign {
        int Pos_Align_Left = 1;
        int Pos_Align_Right = 2;
    }

    /**
     * Vertical placement of the strip within the padded height, chosen in initBar and set from the
     * string attribute in handTypedArray.
     */
    @IntDef({BarGravity.Center, BarGravity.Align_Start, BarGravity.Align_End})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @interface BarGravity {
        int Center = 1;
        int Align_Start = 2;
        int Align_End = 3;
    }

    /**
     * Called on each selection with the clamped row and its full entry string.
     */
    public interface onIndexSelectListener {
        /**
         * 当前选中的
         * @param index
         * @param content
         */
        void onIndexSelected(int index, String content);
    }

    /**
     * Width, height, text size and text color are applied when the hint view is laid out in the window.
     */
    static class HintViewParams {
        public int height;
        public int width;
        public float textSize;
        public int textColor;
        public HintViewParams(int width, int height, float textSize, int textColor) {
            this.height = height;
            this.width = width;
            this.textSize = textSize;
            this.textColor = textColor;
        }
    }

    /**
     * Default provider: no scaling, full opacity and no offset, so rows draw at base size in place
     * while touching.
     */
    private static final class NoOpIndexPosProvider implements IndexPosProvider {

        public void onIndexChanged(int count, RectF area) {

        }

        public float getScale(int index, int selectIndex, float y) {
            return 0.0f;
        }

        public int getAlpha(int index, boolean isCurrent, float scale) {
            return 255;
        }

        public float getPosition(float floatingWidth, float scale) {
            return 0.0f;
        }
    }

    /**
     * draw calls getScale, getPosition and getAlpha once per non-empty row on each frame while
     * touching.
     */
    public interface IndexPosProvider {

        /**
         * index 更新时，通过这个方法传入当前area 的长度
         * @param count
         * @param area
         */
        void onIndexChanged(int count, RectF area);

        /**
         * The returned s grows the row text to base size × (1 + s); 0 keeps it unchanged.
         */
        float getScale(int index, int selectIndex, float y);

        /**
         * The result becomes the paint alpha, in Paint's 0 to 255 range.
         */
        int getAlpha(int index, boolean isCurrent, float scale);

        /**
         * 获取浮层文字到中线的距离
         * @param floatingWidth
         * @param scale
         * @return
         */
        float getPosition(float floatingWidth, float scale);

    }
}
