/*
 * Shows a native text-input overlay above an H5 page for the showInputView bridge action and
 * reports the entered text back through the bridge. A keyboard detector lifts the input bar by the
 * keyboard height and closes the overlay when the keyboard goes away. Tapping send, tapping the
 * blank area, the back action and release also close it, all through hideInputView. Typed text
 * survives closing as draftText and refills the next overlay, except after send, which clears it.
 * sentText carries the sent text from the send callback to sendInputResult.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.KeyboardUtils;
import com.obravex.h5plugin.R;
import com.obravex.h5plugin.utils.KeyboardVisibleDetector;

public class ShowInputViewPlugin extends H5SimplePlugin {

    /**
     * Unsent typed text kept between overlays. It is updated on every edit and cleared when send
     * is tapped.
     */
    private String draftText;

    private KeyboardVisibleDetector keyboardDetector = new KeyboardVisibleDetector();
    /**
     * inputView is the full-window container added to the activity and is non-null only while the
     * overlay is attached. inputContainer is the bar that gets moved above the keyboard.
     */
    private View inputView, inputContainer;
    /**
     * Null when the overlay closes without send, so the page then receives content null.
     */
    private String sentText;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("showInputView");
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("showInputView".equals(action)) {
            // The listener starts before the view is built; showKeyboard checks inputContainer for
            // null, so an early callback changes nothing.
            listenKeyboard(event.getActivity(), context);
            showInputView(context, event.getActivity(), event.getParam());
            return true;
        } else if ("h5PagePhysicalBack".equals(action)) {
            // Back is consumed only while the overlay is visible; otherwise it passes on to other
            // handlers.
            if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
                // A null context closes the overlay without sending a result to the page.
                hideInputView(null);
                return true;
            }
        }
        return super.interceptEvent(event, context);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        hideInputView(null);
    }

    private void listenKeyboard(Activity activity, final H5BridgeContext context) {
        keyboardDetector.start(activity, new KeyboardVisibleDetector.KeyboardVisibleListener() {

            @Override
            public void showKeyboard(int keyboardHeight) {
                if (ShowInputViewPlugin.this.inputContainer != null) {
                    // A negative translation moves the bar up. For example, an 800 px keyboard
                    // gives translationY -800.
                    ShowInputViewPlugin.this.inputContainer.setTranslationY(-keyboardHeight);
                }
            }

            @Override
            public void dismissKeyboard() {
                // The keyboard closing counts as a dismissal on the showInputView context and
                // replies with the current sentText, which is null unless send set it.
                hideInputView(context);
            }
        });
    }


    private boolean showInputView(final H5BridgeContext context, final Activity activity, JSONObject param) {
        if (activity == null) {
            return false;
        }
        String placeHolder = H5Utils.getString(param, "placeholder", "");
        String confirmText = H5Utils.getString(param, "buttonText", activity.getString(R.string.h5_input_send));

        // A second call while the overlay exists only updates the hint and button text; no second
        // overlay is added.
        if (inputView != null) {
            setHints(placeHolder, confirmText);
            return true;
        }
        inputView = createInputView(activity, placeHolder, confirmText, new ActionCallback() {

            @Override
            public void onSendBtnClick(String text, View inputView) {
                sentText = text;
                hideInputView(context);
            }

            @Override
            public void onBlankClick(View inputView) {
                sentText = null;
                hideInputView(context);
            }
        });
        // Added as a full-window content view, so taps on the area around the bar reach the blank
        // view.
        activity.getWindow().addContentView(inputView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    private void setHints(String placeHolder, String confirmText) {
        if (!TextUtils.isEmpty(placeHolder)) {
            EditText editText = (EditText) inputView.findViewById(R.id.editText);
            String oldValue = editText.getText().toString();
            // The placeholder is replaced only while the field is empty.
            if (TextUtils.isEmpty(oldValue)) {
                editText.setHint(placeHolder);
            }
        }
        if (!TextUtils.isEmpty(confirmText)) {
            Button button = (Button) inputView.findViewById(R.id.confirmBtn);
            button.setText(confirmText);
        }
    }

    private View createInputView(final Activity activity, final String placeHolder,
                                 String confirmText, final ActionCallback callback) {
        final FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated without a parent and then wrapped in the full-size container that is returned.
        View parent = LayoutInflater.from(activity).inflate(R.layout.h5_input_layout, null);
        inputContainer = parent.findViewById(R.id.input_ll);
        final EditText editText = (EditText) inputContainer.findViewById(R.id.editText);
        // Restores the unsent draft with the cursor placed at its end.
        if (!TextUtils.isEmpty(draftText)) {
            editText.setText(draftText);
            editText.setSelection(draftText.length());
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                draftText = editText.getText().toString();
            }
        });
        parent.findViewById(R.id.blank_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBlankClick(editText);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is opened whenever the field gains focus. Focus is requested
                    // through post, so it happens after the view is attached.
                    KeyboardUtils.showSoftInput(activity, editText);
                }
            }
        });
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        });
        final Button button = (Button) parent.findViewById(R.id.confirmBtn);
        if (!TextUtils.isEmpty(placeHolder)) {
            editText.setHint(placeHolder);
        }
        button.setText(confirmText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is cleared before the callback runs, so sent text never refills the
                // next overlay.
                draftText = null;
                if (callback != null) {
                    callback.onSendBtnClick(editText.getText().toString(), container);
                }
            }
        });
        container.addView(parent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private void hideInputView(H5BridgeContext context) {
        // Can be called when no overlay is shown: each step tolerates a null inputView, and a
        // result is sent only for a non-null context.
        keyboardDetector.stop();
        if (inputView != null) {
            KeyboardUtils.hideSoftInput(Platform.getContext(), inputView);
        }
        removeFromParent(inputView);
        inputView = null;
        // The result is sent before sentText is reset; reversing the two would always report null.
        sendInputResult(context);
        sentText = null;
    }

    private void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private void sendInputResult(H5BridgeContext context) {
        if (context != null) {
            JSONObject rst = new JSONObject();
            // Null content tells the page the overlay closed without sending.
            rst.put("content", sentText);
            context.sendBridgeResult(rst);
        }
    }

    interface ActionCallback {
        void onSendBtnClick(String text, View container);

        void onBlankClick(View container);
    }
}
