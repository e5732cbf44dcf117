/*
 * Adds a clear button to an EditText, drawn as the right compound drawable. The view registers
 * itself as its own touch and focus listener through super. The overridden setters only store a
 * caller's listener, so onTouch and onFocusChange can forward to it after their own handling. The
 * icon shows only while the field is focused and holds text, and an optional mode keeps the cursor
 * collapsed.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obravex.uikit.R;
import com.obravex.uikit.component.TextWatcherExt;

public class EWClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcherExt.TextWatcherListener {

    /**
     * Notified after a tap on the clear icon has emptied the text.
     */
    public static interface Listener {
        public void didClearText();
    }

    private Drawable clearDrawable;
    private View.OnTouchListener mTouchListener;
    private View.OnFocusChangeListener mFocusChangeListener;

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean isLastInput;

    /**
     * 是否只默认光标放到最后
     * @param lastInput
     */
    public void setIsLastInput(boolean lastInput) {
        this.isLastInput = lastInput;
    }

    public boolean isLastInput() {
        return this.isLastInput;
    }

    public EWClearableEditText(Context context) {
        super(context);
        init();
    }

    public EWClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EWClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        mFocusChangeListener = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tap area is the strip at the right edge as wide as the icon's intrinsic width plus
        // the right padding. While the icon is shown, every event in that strip is consumed and
        // never reaches the external listener, but only ACTION_UP clears the text.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (listener != null) {
                        listener.didClearText();
                    }
                }
                return true;
            }
        }
        if (mTouchListener != null) {
            return mTouchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String newString) {
        if (isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(newString));
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // With isLastInput set, a focused and enabled field collapses any selection to its end
        // point; otherwise the caret is forced to the end of the text.
        if (!isLastInput) {
            return;
        }
        if (isEnabled() && hasFocus() && hasFocusable()) {
            setSelection(selEnd);
        } else {
            setSelection(getText().length());
        }
    }

    private void init() {
        // Index 2 is the right drawable: one set in XML is kept, otherwise the bundled clear icon
        // is used. Its bounds are fixed to 18dp square because setCompoundDrawables uses the
        // bounds as given.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edit_text_clear_bg);
        }

        if(clearDrawable != null) {
            clearDrawable.setBounds(0, 0, dip2px(getContext(), 18), dip2px(getContext(), 18));
        }
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherExt(this, this));
    }

    /**
     * Rounds to the nearest pixel: 18dp at density 3 gives (int)(54 + 0.5) = 54.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void setClearIconVisible(boolean visible) {
        // The drawables are replaced only when visibility actually changes, and the left, top and
        // bottom drawables stay in place.
        boolean wasVisible = getCompoundDrawables()[2] != null;
        if (visible != wasVisible) {
            Drawable x = visible ? clearDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }
}
