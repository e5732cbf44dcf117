/*
 * Adapts the platform text-change callbacks into a single listener call that carries both the
 * watched EditText and its whole current text as a String. Only the during-change callback
 * forwards anything; the before and after callbacks do nothing, so one listener can serve several
 * fields and tell them apart by the EditText argument.
 */
package com.obravex.uikit.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherExt implements TextWatcher {
    private final TextWatcherListener listener;
    private final EditText editText;

    /**
     * The same EditText passed here is handed back on every call, so it should be the view this
     * watcher is added to.
     */
    public TextWatcherExt(EditText editText, TextWatcherListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Sends the full text, not just the changed span; start, before and count are dropped.
        listener.onTextChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface TextWatcherListener {
        void onTextChanged(EditText editText, String s);
    }
}
