/*
 * Password field with a tappable eye icon at its right end. The mIsShowed flag decides both the
 * right compound drawable and whether text is masked by PasswordTransformationMethod or shown
 * through HideReturnsTransformationMethod. The state starts hidden in init, and can then be set
 * from code through setShowed or flipped by pressing inside the right drawable's area. Both of
 * these paths notify the optional listener with the new state. The left, top and bottom drawables
 * are carried over each time the right one is swapped.
 */
package com.alibaba.cloudmeeting.login.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alibaba.cloudmeeting.R;

public class StarryPasswordEditTextWithEye extends AppCompatEditText {

    private boolean mIsShowed;
    private OnShowedChangedListener mOnShowedChangedListener;
    /**
     * Both icons are given bounds equal to their intrinsic size in init, because
     * setCompoundDrawables draws drawables with whatever bounds they already hold.
     */
    private Drawable ic_eye_visible, ic_eye_invisible;

    public StarryPasswordEditTextWithEye(final Context context) {
        super(context);
        init();
    }

    public StarryPasswordEditTextWithEye(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarryPasswordEditTextWithEye(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Notifies the listener even when the value is unchanged, e.g. setShowed(false) on an already
     * hidden field still fires onShowedChanged(false).
     */
    public void setShowed(final boolean showed) {
        mIsShowed = showed;
        // If the chosen icon failed to load this is null, which removes the right drawable and
        // with it the tap toggle.
        Drawable eye = mIsShowed ? ic_eye_visible : ic_eye_invisible;
        if (mIsShowed) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // getCompoundDrawables returns left, top, right and bottom in that order; index 2 is
        // replaced and the other three are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                eye, getCompoundDrawables()[3]);
        if (mOnShowedChangedListener != null) {
            mOnShowedChangedListener.onShowedChanged(mIsShowed);
        }
    }

    public void setOnShowedChangedListener(final OnShowedChangedListener onShowedChangedListener) {
        mOnShowedChangedListener = onShowedChangedListener;
    }

    /**
     * Called from every constructor, so the text is masked and shows the hidden-state icon before
     * any layout or touch.
     */
    private void init() {
        mIsShowed = false;
        ic_eye_visible = getResources().getDrawable(R.drawable.ic_visibility_black_24dp);
        ic_eye_invisible = getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp);
        if (ic_eye_visible != null) {
            ic_eye_visible.setBounds(0, 0, ic_eye_visible.getIntrinsicWidth(), ic_eye_visible.getIntrinsicHeight());
        }
        if (ic_eye_invisible != null) {
            ic_eye_invisible.setBounds(0, 0, ic_eye_invisible.getIntrinsicWidth(), ic_eye_invisible.getIntrinsicHeight());
        }
        Drawable eye = mIsShowed ? ic_eye_visible : ic_eye_invisible;
        if (mIsShowed) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                eye, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With no right drawable there is nothing to tap, so the toggle is skipped.
            if (getCompoundDrawables()[2] != null) {
                // The hit strip runs from where the right drawable zone starts (total right
                // padding includes the drawable and its padding) to the plain right padding; e.g.
                // width 600, total right padding 80 and plain right padding 16 give x between 520
                // and 584.
                boolean isInnerWidth = event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < (getWidth() - getPaddingRight());
                if (isInnerWidth) {
                    Drawable eye;
                    if (mIsShowed) {
                        mIsShowed = false;
                        eye = ic_eye_invisible;
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                                eye, getCompoundDrawables()[3]);
                        setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        mIsShowed = true;
                        eye = ic_eye_visible;
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                                eye, getCompoundDrawables()[3]);
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // The toggle does not consume the event, which still goes to the EditText
                    // below so that focus and cursor handling run.
                    if (mOnShowedChangedListener != null) {
                        mOnShowedChangedListener.onShowedChanged(mIsShowed);
                    }
                }
            }
        }
        boolean result = false;
        // Exceptions from the superclass touch handling are printed and swallowed, and the event
        // is then reported as not handled.
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives the state that holds after each change.
     */
    public interface OnShowedChangedListener {
        void onShowedChanged(boolean nowShowed);
    }
}
