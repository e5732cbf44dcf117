/*
 * Draws one bitmap through its own matrix, fitted to the view, and lets the user pan with one
 * finger, pinch to zoom and double-tap to refit. calcScale computes the fit scale once per bitmap
 * or size change and sets the zoom limits to half and twice that scale. onDraw and onMeasure call
 * it because the view size is known only after layout. Touch handling saves the matrix at the
 * start of a gesture and rebuilds from it on every move. applyTranslate then centers or clamps the
 * image so no gap opens at an edge. The bitmap must come through setBitmap; the ImageView's own
 * drawable is never drawn.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    /**
     * Current transform used for drawing; savedMatrix holds the transform from the start of the
     * current drag or pinch.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    PointF offset = new PointF();
    /**
     * Reused across events so moves don't allocate; temp receives the nine matrix values.
     */
    float[] temp = new float[9];
    /**
     * bitmapRect is the bitmap's own bounds, and matrixRect those bounds after the matrix.
     */
    RectF bitmapRect = new RectF();
    RectF matrixRect = new RectF();
    RectF screenRect = new RectF();

    //进行判断的类
    GestureDetector mGestureDetector;
    private OnClickListener mClickListener;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    /**
     * start is the first finger's down point, mid the pinch center, and oldDist the finger spacing
     * when the pinch began.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    private Bitmap bitmap;

    private boolean hasCalcScale = false;

    /**
     * Used until the first calcScale, which replaces them with half and twice the fit scale.
     */
    private float minScale = 0.5f;
    private float maxScale = 2.0f;

    boolean maybeClick;

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
            	// Clearing the flag makes calcScale refit from scratch, dropping any pan or zoom.
            	hasCalcScale = false;
                calcScale();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap window passes without a second tap, so a double
                // tap never also counts as a click.
                if (mClickListener != null) {
                    mClickListener.onClick(GestureImageView.this);
                }
                return true;
            }

        });
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Kept here instead of passed to super, so normal view clicks don't fire; the listener
        // runs only from onSingleTapConfirmed.
        mClickListener = onClickListener;
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        initGestureDetector();
    }

    public GestureImageView(Context context, AttributeSet as) {
        super(context, as);
        setScaleType(ScaleType.MATRIX);
        initGestureDetector();
    }

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        initGestureDetector();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the view declines the gesture, so the event can go to other handlers.
        if (bitmap == null) {
            return false;
        }

        // Events the detector consumes, such as the second tap of a double tap, skip the drag and
        // zoom logic.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        boolean handled = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                maybeClick = true;
                // A drag is measured from the matrix and point captured here.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() > 1) {
                    maybeClick = false;
                    oldDist = spacing(event);
                    // Fingers 10 pixels apart or less don't start a pinch, which keeps newDist /
                    // oldDist from dividing by a tiny spacing.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                // Lifting any finger ends the gesture; a remaining finger moves nothing until a
                // new first-finger down.
                mode = NONE;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // A move still at the down point changes nothing and keeps handled true.
                if (event.getX() == start.x && event.getY() == start.y) {
                    break;
                }

                if (mode == DRAG) { //拖动事件
                    // Starting from the saved matrix each time makes the offset absolute from the
                    // down point instead of adding up per event.
                    matrix.set(savedMatrix);
                    float offX = event.getX() - start.x;
                    matrix.postTranslate(offX, event.getY() - start.y);
                    // Reports unhandled when the image is narrower than the view, or when the drag
                    // pushed the image past the edge it moves toward. For example, dragging right
                    // once the left edge is already on screen reports unhandled.
                    handled = applyTranslate(offX > 0);
                } else if (mode == ZOOM && event.getPointerCount() > 1) { //缩放事件
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The ratio is relative to the pinch start: a spacing of 100 at start and
                        // 150 now asks for 1.5 times the saved scale.
                        applyZoom(newDist / oldDist);
                    }
                }
            }
            break;
            default:
                break;
        }

        invalidate();
        return handled;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * temp[0] is the matrix x scale, which here is the overall scale because only uniform scaling
     * and translation are applied; zero is treated as 1 to avoid dividing by it. Example: a fit
     * scale of 0.4 gives limits 0.2 and 0.8. A saved scale of 0.6 with ratio 1.5 would reach 0.9,
     * so the ratio becomes 0.8 / 0.6, about 1.33.
     */
    private void applyZoom(float zoomRatio) {
        matrix.getValues(temp);

        if (temp[0] == 0) {
            temp[0] = 1;
        }

        float nowScale = temp[0] * zoomRatio;

        if (nowScale < minScale) {
            zoomRatio = minScale / temp[0];
        } else if (nowScale > maxScale) {
            zoomRatio = maxScale / temp[0];
        }

        // Scaling about the pinch center keeps the point between the fingers in place before
        // applyTranslate adjusts the position.
        matrix.postScale(zoomRatio, zoomRatio, mid.x, mid.y);
        applyTranslate();
    }

    /**
     * Maps the bitmap bounds through the matrix and shifts the result on each axis: a smaller
     * image is centered, and a larger one leaves no empty gap at either edge. Returns false only
     * when the image is narrower than the view; height does not affect the result. Example: with a
     * view width of 1080 and an image width of 540 at left 100, the offset is (540 >> 1) - 100 =
     * 170, moving left to 270.
     */
    protected boolean applyTranslate() {
        offset.set(0, 0);

        matrixRect.set(bitmapRect);
        matrix.mapRect(matrixRect);

        int w = (int) matrixRect.width();
        // Sizes are truncated to whole pixels before they are compared with the view.
        int h = (int) matrixRect.height();

        boolean toTheMax = false;

        //check horizontal

        if (getWidth() > w) {
            //center
            offset.x = (((getWidth() - w) >> 1) - matrixRect.left);
            toTheMax = true;
        } else {
            // Example: a wider image with left at 30 shifts by -30 to sit flush at the left;
            // otherwise a right edge inside the view is pushed out to the view's right.
            if (matrixRect.left > 0) {
                offset.x = -matrixRect.left;
            } else if (matrixRect.right < getWidth()) {
                offset.x = getWidth() - matrixRect.right;
            }
        }

        //vertical

        if (getHeight() > h) {
            offset.y = (((getHeight() - h) >> 1) - matrixRect.top);
        } else {
            if (matrixRect.top > 0) {
                offset.y = -matrixRect.top;
            } else if (matrixRect.bottom < getHeight()) {
                offset.y = getHeight() - matrixRect.bottom;
            }
        }

        // matrixRect still holds the bounds from before this shift, which applyTranslate(boolean)
        // relies on.
        matrix.postTranslate(offset.x, offset.y);
        return !toTheMax;
    }

    /**
     * True only when the image is wider than the view and, before clamping, there was still hidden
     * image on the side the drag reveals (left when dragging right).
     */
    protected boolean applyTranslate(boolean leftEdge) {
        boolean t = applyTranslate();
        if (t)
            return leftEdge ? matrixRect.left < 0 : matrixRect.right > getWidth();
        
        return false;
    }

    //直接根据图片的大小进行计算，允许缩放到0.5
    private void calcScale() {
        // Runs at most once until hasCalcScale is cleared by a new bitmap, a size change or a
        // double tap; it also waits for a bitmap and a non-zero size.
        if (hasCalcScale) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        int w = getWidth();
        int h = getHeight();

        if (w == 0 || h == 0) {
            return;
        }

        hasCalcScale = true;

        int ww = bitmap.getWidth();
        int hh = bitmap.getHeight();

        // The smaller ratio makes the whole bitmap fit. Example: a 1080x1920 view and a 2160x1080
        // bitmap give min(0.5, 1.78) = 0.5, so the zoom limits become 0.25 and 1.0.
        float scale = Math.min((float) w / ww, (float) h / hh);

        minScale = scale * 0.5f;
        maxScale = scale * 2f;

        bitmapRect.set(0, 0, ww, hh);
        screenRect.set(0, 0, w, h);
        // Grows screenRect by 5 pixels on each side.
        screenRect.inset(-5, -5);
        // setScale replaces the whole matrix, discarding any earlier translation.
        matrix.setScale(scale, scale);

        applyTranslate();
    }

    /**
     * Leaves the view drawing nothing and ignoring touches until setBitmap is called. It does not
     * invalidate, so the old frame stays until the next redraw.
     */
    public void reset() {
        bitmap = null;
        hasCalcScale = false;
        matrix.reset();
        savedMatrix.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //由宽高确定图片大小
        calcScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next calcScale, from onMeasure or onDraw, refits the image to the new size.
        hasCalcScale = false;
        matrix.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //由宽高确定图片大小
        calcScale();

        // Nothing is drawn while no bitmap is set or the size is still zero; super.onDraw is never
        // called, so only this bitmap appears.
        if (!hasCalcScale) {
            return;
        }

        canvas.drawBitmap(bitmap, matrix, null);
    }

    public void setBitmap(Bitmap bitmap) {
        // The fit is recomputed lazily in the next onDraw.
        this.bitmap = bitmap;
        hasCalcScale = false;
        invalidate();
    }
}
