/*
 * A tappable pill that toggles between an "on" and an "off" label. Each tap calls setSwitchState
 * with the negated flag, which swaps the text and then notifies the registered listener. Setting
 * the state from code takes the same path, so listeners also hear those changes.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.obravex.uikit.util.UIHelper;

public class BeautifySwitcher extends LinearLayout implements View.OnClickListener{

    TextView switchTxt;

    /**
     * Starts false, and the label keeps the layout's own text until setSwitchState is first
     * called.
     */
    boolean isSwitchOn;

    public BeautifySwitcher(Context context) {
        super(context);
        initView();
    }

    public BeautifySwitcher(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BeautifySwitcher(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    SwitchStateChangeListener stateChangeListener;

    /**
     * Inflates into this view itself, so the layout's children become direct children. The padding
     * is 4dp horizontally and 5dp vertically.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_beauty_switch, this);
        switchTxt = findViewById(R.id.switchTxt);
        int paddingHor = UIHelper.dp2px(getContext(), 4);
        int paddingVer = UIHelper.dp2px(getContext(), 5);
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        setBackground(getContext().getResources().getDrawable(R.drawable.bg_beautify_switch));

        setOnClickListener(this);
    }

    public void setSwitchStateChangeListener(SwitchStateChangeListener listener){
        stateChangeListener = listener;
    }

    /**
     * Fires the listener on every call, even when isOn equals the current state. With no listener
     * registered, only the label changes.
     */
    public void setSwitchState(boolean isOn) {
        isSwitchOn = isOn;
        if (isSwitchOn) {
            switchTxt.setText(R.string.beauty_switch_on);
        } else {
            switchTxt.setText(R.string.beauty_switch_off);
        }
        if (stateChangeListener != null) {
            stateChangeListener.onSwitchStateChange(isSwitchOn);
        }
    }

    @Override
    public void onClick(View v) {
        setSwitchState(!isSwitchOn);
    }

    public interface SwitchStateChangeListener {

        void onSwitchStateChange(boolean isOn);
    }
}
