/*
 * Builds its keys in code in the constructor as four horizontal rows of three equal-width text
 * cells, and turns taps into listener calls. Digit keys pass the digit and its matching key code;
 * the delete key calls onDeleteItemClick. The blank first cell of the last row has no click
 * handler and only keeps 0 in the middle column. Taps do nothing while no listener is set.
 */
package com.alibaba.cloudmeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An on-screen number pad: rows 1-3, 4-6, 7-9 and a last row with 0 and delete. Each key reports
 * to the listener with its digit and key code.
 */
public class NumberInputKeyBoardView extends LinearLayout {

    public interface NumberClickListener {
        void onNumberClick(int number, int keyCode);

        void onDeleteItemClick();
    }

    private NumberClickListener numberClickListener;

    public NumberInputKeyBoardView(Context context) {
        this(context, null);
    }

    public NumberInputKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int col = 1; col <= 3; col++) {
                // row*3+col gives 1-3, 4-6 and 7-9; for example, row 2, col 1 is 7.
                addNumberKey(line, row * 3 + col);
            }
        }
        LinearLayout last = addRow();
        addKey(last, "");
        addNumberKey(last, 0);
        addKey(last, "Del").setOnClickListener(v -> {
            if (numberClickListener != null) {
                numberClickListener.onDeleteItemClick();
            }
        });
    }

    public void setNumberClickListener(NumberClickListener listener) {
        // The listener is read on every tap, so it can be set or replaced at any time; null
        // silences the keys.
        numberClickListener = listener;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addNumberKey(LinearLayout row, final int number) {
        addKey(row, String.valueOf(number)).setOnClickListener(v -> {
            if (numberClickListener != null) {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit gives its key code;
                // for example, 7 gives KEYCODE_7.
                numberClickListener.onNumberClick(number, KeyEvent.KEYCODE_0 + number);
            }
        });
    }

    private TextView addKey(LinearLayout row, String text) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(22);
        // 12dp of top and bottom padding converted to pixels, for example 36 px at density 3; the
        // cast truncates any fraction.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        key.setPadding(0, pad, 0, pad);
        // Width 0 with weight 1 gives each key an equal share of the row's width.
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }
}
