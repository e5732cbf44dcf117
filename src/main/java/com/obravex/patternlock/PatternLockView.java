/*
 * Draws a 3x3 grid of circle bitmaps and turns a touch gesture into a comma-separated sequence of
 * cell ids. Theme bitmaps and line colours are loaded once at construction, onMeasure places the
 * nine cells in a centred square, onTouchEvent collects touched cells into mSelectItems (inserting
 * a skipped middle cell), and onDraw paints the cells plus, when the locus line is shown, a path
 * through them. On lift the sequence goes to the complete listener, or is cleared after a delay if
 * none is set; markError and clearPassword restore the idle grid later through a posted reset.
 */
package com.obravex.patternlock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obravex.patternlock.utils.LogUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

public class PatternLockView extends View {


    private static final String TAG = "PatternView";

    private Bitmap mBitmapOriginal;
    private Bitmap mBitmapSelected;
    private Bitmap mBitmapError;
    private Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Shader mLocusLineShader;
    private Shader mLocusErrorLineShader;
    private Path mSelectPath = new Path();

    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Cells in row-major order: index i sits at row i / 3, column i % 3, and id equals index
     * because initItems passes i for both.
     */
    private PatternItem[] mPatternItems = new PatternItem[9];
    private OnCompleteListener mCompleteListener;
    private ArrayList<PatternItem> mSelectItems = new ArrayList<>();

    private PointF mMovingPoint = new PointF();

    /**
     * Set while the finger is outside every cell or crossing an older selected cell, so onDraw
     * extends the path to mMovingPoint; cleared at the start of every touch event.
     */
    private boolean mMovingNoMatch = false;
    /**
     * True from an ACTION_DOWN that lands on a cell until ACTION_UP or ACTION_CANCEL; while true,
     * MOVE events can add cells and reset() does nothing.
     */
    private boolean mCheckingPattern = false;

    private boolean mShowLocusLine = false;
    private boolean mEnableTouch = true;


    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    private void initItems() {
        for (int i = mPatternItems.length - 1; i >= 0; i--) {
            // Centres and radius start at zero, so bounds are empty until setRadius here and
            // calculateSize during measure fill them in.
            mPatternItems[i] = new PatternItem(i, i, 0, 0);
            mPatternItems[i].setState(ItemState.STATE_NORMAL);
        }
        // Theme ids of zero or less fall back to the library's own drawables and colours through
        // getResId.
        final LockTheme lockTheme = LockManager.getInstance().getTheme();
        mBitmapOriginal = BitmapFactory.decodeResource(getResources(), getResId(lockTheme.getLocusCircleNormalDrawable(), R.drawable.ic_pattern_round_original));
        mBitmapSelected = BitmapFactory.decodeResource(getResources(), getResId(lockTheme.getLocusCircleSelectedDrawable(), R.drawable.ic_pattern_round_selected));
        mBitmapError = BitmapFactory.decodeResource(getResources(),getResId(lockTheme.getLocusCircleErrorDrawable(), R.drawable.ic_pattern_round_selected_error));
        // Context.getColor exists only from API 23; older devices use Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getContext();
            setLocusLineColor(context.getColor(getResId(lockTheme.getLocusLineColor(), R.color.patternlock_locus_line)),
                    context.getColor(getResId(lockTheme.getLocusLineErrorColor(), R.color.patternlock_locus_error_line)));
        } else {
            Resources res = getResources();
            setLocusLineColor(res.getColor(getResId(lockTheme.getLocusLineColor(), R.color.patternlock_locus_line)),
                    res.getColor(getResId(lockTheme.getLocusLineErrorColor(), R.color.patternlock_locus_error_line)));
        }

        // Every cell uses the selected bitmap's half-width as its radius. Example: a 120 px bitmap
        // gives radius 60, stroke width 40 and corner rounding 7.5.
        float radius = mBitmapSelected.getWidth() / 2.0f;

        for (int i = mPatternItems.length - 1; i >= 0; i--) {
            mPatternItems[i].setRadius(radius);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(radius * 2 / 3);
        mLinePaint.setPathEffect(new CornerPathEffect(radius / 8));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Cell centres are recomputed on every measure pass from the spec sizes, before super
        // records the measured dimension.
        calculateSize(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void calculateSize(int width, int height) {
        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getPaddingRight();
        int pBottom = getPaddingBottom();
        final int availableWidth = width - pLeft - pRight;
        final int availableHeight = height - pTop - pBottom;
        // Example: 1000x1200 with no padding gives curSize 1000, offsets 0 and 100 and gap about
        // 166.7, so columns at 166.7, 500, 833.3 and rows at 266.7, 600, 933.3.
        final int curSize = Math.min(availableWidth, availableHeight);
        final int widthOffset = pLeft + (availableWidth - curSize) / 2;
        final int heightOffset = pTop + (availableHeight - curSize) / 2;
        float gap = curSize / 6.0F;
        for (int i = mPatternItems.length - 1; i >= 0; i--) {
            int row = i / 3;
            int column = i % 3;
            mPatternItems[i].setCenter(widthOffset + (column * 2 + 1) * gap, heightOffset + (row * 2 + 1) * gap);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With the locus line hidden every cell uses the normal bitmap, so selection is invisible
        // even though touches are still collected.
        if (!mShowLocusLine) {
            for (PatternItem patternItem : mPatternItems) {
                canvas.drawBitmap(mBitmapOriginal, null, patternItem.bounds, mPointPaint);
            }
            return;
        }

        for (PatternItem patternItem : mPatternItems) {
            if (patternItem.state == ItemState.STATE_CHECK) {
                canvas.drawBitmap(mBitmapSelected, null, patternItem.bounds, mPointPaint);
            } else if (patternItem.state == ItemState.STATE_ERROR) {
                canvas.drawBitmap(mBitmapError, null, patternItem.bounds, mPointPaint);
            } else {
                canvas.drawBitmap(mBitmapOriginal, null, patternItem.bounds, mPointPaint);
            }
        }
        // The path is rebuilt from the selected centres on each frame and reset afterwards; its
        // colour follows the state of the last cell, which markError turns to error along with the
        // rest.
        if (mSelectItems.size() > 0) {
            PatternItem item = mSelectItems.get(0);
            mSelectPath.moveTo(item.center.x, item.center.y);
            for (int i = 1; i < mSelectItems.size(); i++) {
                item = mSelectItems.get(i);
                mSelectPath.lineTo(item.center.x, item.center.y);
            }
            if (mMovingNoMatch) {
                mSelectPath.lineTo(mMovingPoint.x, mMovingPoint.y);
            }
            drawLine(canvas, mSelectPath, item.state, mLinePaint);
            mSelectPath.reset();
        }
    }

    public void setLocusLineColor(int color, int errorColor) {
        // Start and end colours are equal, so the shader gives one flat colour; drawLine swaps it
        // onto the line paint.
        mLocusLineShader = new LinearGradient(0, 1, 0, 1, color, color, Shader.TileMode.CLAMP);
        mLocusErrorLineShader = new LinearGradient(0, 1, 0, 1, errorColor, errorColor, Shader.TileMode.CLAMP);
    }

    private void drawLine(Canvas canvas, Path path, int state, Paint paint) {
        if (state == ItemState.STATE_ERROR) {
            paint.setShader(mLocusErrorLineShader);
            canvas.drawPath(path, paint);
        } else {
            paint.setShader(mLocusLineShader);
            canvas.drawPath(path, paint);
        }
    }

    public PatternLockView setPatternLineAlpha(int alpha) {
        mLinePaint.setAlpha(alpha);
        return this;
    }

    /**
     * Returns the first cell whose square bounds contain the point, or null over gaps; hits use
     * the bitmap-sized square, not the circle.
     */
    private PatternItem checkSelectPoint(float x, float y) {
        for (PatternItem patternItem : mPatternItems) {
            if (patternItem.bounds.contains(x, y)) {
                return patternItem;
            }
        }
        return null;
    }

    private void reset() {
        // Skipping while a gesture is in progress keeps a delayed clear posted by clearPassword
        // from wiping a pattern being drawn.
        if (mCheckingPattern) {
            return;
        }
        for (PatternItem patternItem : mPatternItems) {
            patternItem.setState(ItemState.STATE_NORMAL);
        }
        mSelectItems.clear();
        // This is the point where touch input is turned back on.
        mEnableTouch = true;
    }

    // 0: not selected yet, 1: already selected, 2: already selected and not the last selected item
    private int checkCrossPoint(PatternItem patternItem) {
        // A cell already in the list returns 1 when it is the last one or when two or fewer are
        // selected, and onTouchEvent ignores it; crossing an older cell returns 2, which only
        // moves the line end.
        if (mSelectItems.contains(patternItem)) {
            int size = mSelectItems.size();
            if (size > 2 && mSelectItems.get(size - 1).id != patternItem.id) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    private void checkAndAddPassbyItem() {
        int size = mSelectItems.size();
        // Only the two most recent cells are compared: when they are two apart in the same row,
        // column or diagonal, the middle cell is inserted between them. Example: 0 then 8 gives
        // rows 0 and 2, columns 0 and 2, so cell 4 goes in at size - 1, making 0,4,8.
        if (size <= 1) {
            return;
        }
        PatternItem patternItemPre = mSelectItems.get(size - 2);
        PatternItem patternItemLast = mSelectItems.get(size - 1);

        int preRow = patternItemPre.index / 3;
        int preColumn = patternItemPre.index % 3;

        int curRow = patternItemLast.index / 3;
        int curColumn = patternItemLast.index % 3;

        int passbyRow = -1;
        int passbyColumn = -1;

        int rowOffset = Math.abs(preRow - curRow);
        int columnOffset = Math.abs(preColumn - curColumn);

        if (rowOffset == 2 && columnOffset == 0) {
            passbyRow = (preRow + curRow) / 2;
            passbyColumn = preColumn;
        } else if (rowOffset == 0 && columnOffset == 2) {
            passbyRow = preRow;
            passbyColumn = (preColumn + curColumn) / 2;
        } else if (rowOffset == 2 && columnOffset == 2) {
            passbyRow = (preRow + curRow) / 2;
            passbyColumn = (preColumn + curColumn) / 2;
        } else {
            // Adjacent cells and knight-like jumps such as 0 to 5 (row offset 1, column offset 2)
            // have no middle cell.
            return;
        }

        PatternItem patternItemPass = mPatternItems[passbyRow * 3 + passbyColumn];
        // A middle cell already used is not added again, so 4, 0, 8 stays three cells.
        if (!mSelectItems.contains(patternItemPass)) {
            LogUtils.debug(TAG, "checkAndAddPassbyItem " + patternItemPass.id);
            patternItemPass.setState(ItemState.STATE_CHECK);
            mSelectItems.add(size - 1, mPatternItems[passbyRow * 3 + passbyColumn]);
        }
    }

    /**
     * Delay in milliseconds before the grid clears itself when no listener is set.
     */
    private static long SELECT_COMPLETED_TIME = 800L;

    /**
     * Example: cells 0, 4, 8 give "0,4,8" once the trailing comma is removed.
     */
    private String toLocusString() {
        if (mSelectItems.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (PatternItem patternItem : mSelectItems) {
            builder.append(patternItem.id).append(',');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while touch is disabled; reset() is what
        // enables it again.
        if (!mEnableTouch) {
            return false;
        }
        mMovingNoMatch = false;
        PatternItem patternItem = null;
        boolean complete = false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug(TAG, "MotionEvent.ACTION_DOWN " + x + "  " + y);
                // Each gesture starts from a cleared grid, and collection begins only if the down
                // point lands on a cell.
                reset();
                patternItem = checkSelectPoint(x, y);
                if (patternItem != null) {
                    mCheckingPattern = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug(TAG, "MotionEvent.ACTION_MOVE " + x + "  " + y);
                if (mCheckingPattern) {
                    patternItem = checkSelectPoint(x, y);
                    if (patternItem == null) {
                        mMovingNoMatch = true;
                        mMovingPoint.set(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "MotionEvent.ACTION_UP " + x + "  " + y);
                patternItem = checkSelectPoint(x, y);
                // Ending the gesture here lets the posted reset from markError or clearPassword
                // run.
                mCheckingPattern = false;
                complete = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.debug(TAG, "MotionEvent.ACTION_CANCEL " + x + "  " + y);
                // A cancelled gesture stops collecting but keeps its selection and reports
                // nothing.
                mCheckingPattern = false;
                break;
            default:
                LogUtils.debug(TAG, "MotionEvent." + event.getAction());
                break;
        }
        // Cells are added only during an active gesture and never on the lift event itself.
        if (!complete && mCheckingPattern && patternItem != null) {
            int crossState = checkCrossPoint(patternItem);
            if (crossState == 2) {
                LogUtils.debug(TAG, "crossState == 2  " + mSelectItems.size());
                mMovingNoMatch = true;
                mMovingPoint.set(x, y);
            } else if (crossState == 0) {
                patternItem.setState(ItemState.STATE_CHECK);
                mSelectItems.add(patternItem);

                checkAndAddPassbyItem();
                LogUtils.debug(TAG, "crossState == 0  " + mSelectItems.size());
            }
        }
        // A gesture that selected no cell reports nothing; with a listener, clearing the grid is
        // left to it through markError or clearPassword.
        if (complete && !mSelectItems.isEmpty()) {
            if (mCompleteListener != null) {
                LogUtils.debug(TAG, "mCompleteListener.onComplete");
                mCompleteListener.onComplete(toLocusString());
            } else {
                LogUtils.debug(TAG, "mCompleteListener == null  clearPassword");
                clearPassword(SELECT_COMPLETED_TIME);
            }
        }
        postInvalidate();
        return true;
    }

    ///////////////////////////////////public API///////////////////////////////////
    public PatternLockView markError(long delayTime) {
        // All selected cells switch to the error bitmap until the posted reset clears them.
        for (PatternItem patternItem : mSelectItems) {
            patternItem.setState(ItemState.STATE_ERROR);
        }
        clearPassword(delayTime);
        return this;
    }

    public PatternLockView enableTouch(boolean enabled) {
        mEnableTouch = enabled;
        return this;
    }

    public PatternLockView clearPassword(long delayTime) {
        // The reset runs on the UI thread after the delay and does nothing if a new gesture is in
        // progress by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
                postInvalidate();
            }
        }, delayTime);
        return this;
    }

    public PatternLockView setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
        return this;
    }

    public PatternLockView showLocusLine(boolean show) {
        this.mShowLocusLine = show;
        return this;
    }

    private int getResId(int resId, int defaultId) {
        // Ids of zero or less count as unset.
        return resId <= 0 ? defaultId : resId;
    }

    /**
     * One grid cell: a fixed id and index, a centre, and square bounds of side 2 * radius kept in
     * step by setCenter and setRadius.
     */
    static class PatternItem {
        private float radius;
        final int id;
        final int index;
        PointF center;
        RectF bounds;
        private int state;


        PatternItem(int id, int index, float x, float y) {
            center = new PointF(x, y);
            // The radius field is still zero here, so these bounds collapse to the centre point.
            bounds = new RectF(x - radius, y - radius, x + radius, y + radius);
            this.id = id;
            this.index = index;
        }

        void setCenter(float x, float y) {
            this.center.set(x, y);
            bounds.set(x - radius, y - radius, x + radius, y + radius);
        }

        void setRadius(float radius) {
            this.radius = radius;
            bounds.set(this.center.x - radius, this.center.y - radius, this.center.x + radius, this.center.y + radius);
        }

        void setState(@ItemState int state) {
            this.state = state;
        }
    }

    /**
     * Int state constants checked through this annotation; onDraw maps each to a bitmap.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @interface ItemState {
        int STATE_CHECK = 3;
        int STATE_ERROR = 2;
        int STATE_NORMAL = 1;
    }

    public interface OnCompleteListener {
        /**
         * Receives the selected cell ids in order, joined by commas.
         */
        void onComplete(String password);
    }

}
