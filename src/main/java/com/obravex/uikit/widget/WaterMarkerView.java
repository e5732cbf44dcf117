/*
 * Fills its whole area with a repeating tile of the display name, drawn in onDraw before the
 * children so it sits beneath them. The tile bitmap is built by WaterMarkerUtil from the name,
 * colour resource and text size. It is rebuilt whenever the content or the colour changes, and the
 * view is then redrawn.
 */
package com.obravex.uikit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obravex.uikit.R;
import com.obravex.uikit.util.WaterMarkerUtil;

/**
 * watermark view
 */
public class WaterMarkerView extends RelativeLayout {

    /**
     * A colour resource id, not a colour value; it is passed as is to WaterMarkerUtil.
     */
    private int mWaterMarkerColor;
    private int mTextSize;
    private Paint mPaint;
    private String mDisplayName;
    private BitmapShader mBitmapShader = null;
    private Bitmap mWaterMarkerBitMap;
    public WaterMarkerView(Context context) {
        this(context, null);
    }

    public WaterMarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public WaterMarkerView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.WaterMarkerView, defStyleAttr, defStyleRes);
        mDisplayName = a.getString(R.styleable.WaterMarkerView_waterMarkerContent);
        mWaterMarkerColor = a.getResourceId(R.styleable.WaterMarkerView_waterMarkerTextColor, R.color.water_marker_very_light);
        // The default of 40 is in raw pixels, since getDimensionPixelSize does not scale its
        // default.
        mTextSize = a.getDimensionPixelSize(R.styleable.WaterMarkerView_waterMarkerTextSize, 40);
        createWaterMarker();
        a.recycle();

        mPaint = new Paint();
        // Needed because a ViewGroup skips onDraw by default, which would hide the watermark.
        setWillNotDraw(false);
    }

    /**
     * Returns false only when the name is empty; if the util returns null the shader is not
     * replaced. REPEAT on both axes tiles the bitmap across any view size.
     */
    private boolean createWaterMarker(){
        if (!TextUtils.isEmpty(mDisplayName)){
            mWaterMarkerBitMap = WaterMarkerUtil.createWaterMarkerBitmap(mDisplayName, getResources(), mWaterMarkerColor, mTextSize);
            if(mWaterMarkerBitMap == null){
                return true;
            }
            mBitmapShader = new BitmapShader(mWaterMarkerBitMap,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            return true;
        }
        return false;
    }

    public void setWaterMarkerContent(String displayName){
        mDisplayName = displayName;
        createWaterMarker();
        // postInvalidate lets these setters be called from any thread.
        this.postInvalidate();
    }

    public void setWaterMarkerTextColor(@ColorRes int waterMarkerTextColorId){
        mWaterMarkerColor = waterMarkerTextColorId;
        createWaterMarker();
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapShader != null) {
            mPaint.setShader(mBitmapShader);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }

    }



}
