/*
 * EditText that moves the caret back to the end of its text whenever the selection changes, so
 * input can only be appended or deleted from the end.
 */
package com.alibaba.cloudmeeting.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class NumberInputEditText extends AppCompatEditText {

  public NumberInputEditText(Context context) {
    super(context);
  }

  public NumberInputEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NumberInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    // A range selection collapses to the end as well, so part of the input can never stay
    // selected.
    super.onSelectionChanged(selStart, selEnd);
    // keep the cursor at the end of the input
    setSelection(getText().length());
  }
}
