/*
 * Shows a six-digit code entry made of six TextView boxes that mirror a NumberInputEditText, which
 * an on-screen keypad view drives. Keypad taps become synthetic key-down and key-up events on the
 * edit text, and its TextWatcher redraws every box after each change. The system soft keyboard is
 * hidden once the main queue first goes idle, so only the keypad is used. The toolbar title
 * depends on EXTRA_IS_MODIFY.
 */
package com.alibaba.cloudmeeting.login.normandy.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.login.common.LoginBaseActivity;
import com.alibaba.cloudmeeting.login.common.ToolbarCommonProcessable;
import com.alibaba.cloudmeeting.widget.NumberInputEditText;
import com.alibaba.cloudmeeting.widget.NumberInputKeyBoardView;
import com.obravex.baseutil.utils.KeyboardUtils;
import com.obravex.uikit.util.ToastUtils;

public class FindPasswdVerify2Activity extends LoginBaseActivity implements ToolbarCommonProcessable {

  public final static String EXTRA_EMAIL = "extraEmail";
  public final static String EXTRA_IS_MODIFY = "extraIsModify";

  /**
   * Sizes both the box array and the redraw loop; any character beyond the sixth has no box to
   * show in.
   */
  private static final int MAX_INPUT_LENGTH = 6;

  private TextView mNumbers[] = new TextView[MAX_INPUT_LENGTH];
  private NumberInputEditText numberInput;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_passwd_verify);

    initView();
  }

  private void initView() {
    mNumbers[0] = findViewById(R.id.number1);
    mNumbers[1] = findViewById(R.id.number2);
    mNumbers[2] = findViewById(R.id.number3);
    mNumbers[3] = findViewById(R.id.number4);
    mNumbers[4] = findViewById(R.id.number5);
    mNumbers[5] = findViewById(R.id.number6);

    numberInput = findViewById(R.id.numberInput);
    NumberInputKeyBoardView keyboardView = findViewById(R.id.keyboardView);
    keyboardView.setNumberClickListener(new NumberInputKeyBoardView.NumberClickListener() {
      @Override
      public void onNumberClick(int number, int keyCode) {
        // Calling the edit text's key handlers directly makes a keypad digit act as a hardware key
        // press would, and the resulting text change fires the TextWatcher below.
        numberInput.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        numberInput.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
      }

      @Override
      public void onDeleteItemClick() {
        // Delete is sent the same way with KEYCODE_DEL, so the edit text handles removal itself.
        numberInput.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent
            .KEYCODE_DEL));
        numberInput.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent
            .KEYCODE_DEL));
      }
    });
    numberInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each change repaints all six boxes: for input "12", boxes 0 and 1 show "1" and "2" with
        // the completed background, and boxes 2 to 5 are cleared with the empty background.
        String input = s.toString();
        for (int i = 0; i < MAX_INPUT_LENGTH; i++) {
          if (i < input.length()) {
            mNumbers[i].setText(String.valueOf(input.charAt(i)));
            mNumbers[i].setBackgroundResource(
                R.drawable.ic_conference_password_input_completed);
          } else {
            mNumbers[i].setText("");
            mNumbers[i].setBackgroundResource(
                R.drawable.ic_conference_password_input_nodata);
          }
        }
      }
    });

    // Defers the KeyboardUtils.hideSoftInput call until the main queue first goes idle. Returning false
    // removes the handler, so it runs only once.
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      @Override
      public boolean queueIdle() {
        KeyboardUtils.hideSoftInput(FindPasswdVerify2Activity.this, numberInput);
        return false;
      }
    });
  }

  @Override
  public boolean isHomeAsUpEnable() {
    return true;
  }

  @Override
  public Drawable getCustomHomeAsUpDrawable() {
    return null;
  }

  @Override
  public String getToolbarDisplayTitle() {
    // Reads the flag on each call; if the extra is absent it defaults to false and the
    // forget-password title is shown.
    return getString(getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false) ? R.string.modify_passwd_title : R.string.forget_passwd_title);
  }

  @Override
  public boolean isTitleCenter() {
    return true;
  }

  @Override
  public boolean isNoElevation() {
    return false;
  }

  @Override
  public boolean isNoContentInsetStart() {
    return false;
  }

  @Override
  public void onVerifyCodeSuccess() {
    // Only shows a toast; this screen keeps no progress state to reset.
    ToastUtils.showResToast(this, R.string
        .login_send_code_success);
  }

  @Override
  public void onVerifyCodeFail() {
  }
}
