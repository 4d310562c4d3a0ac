/*
 * Single-line search field. The keyboard's search key or a hardware Enter press trims the text and
 * calls the KeyboardListener: onSearch with the keyword, or onEmptyInput when only spaces were
 * typed.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Search box. The keyboard's search action (or Enter) hands the trimmed keyword to the listener,
 * or reports an empty input.
 */
public class ZSLSearchView extends EditText {
    private KeyboardListener listener;

    public ZSLSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single line is needed for the IME action to appear as a search key instead of a
        // newline key.
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter is taken only on its ACTION_DOWN event, so one press calls the listener
                // once and the key-up falls through as unhandled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = getText().toString().trim();
                    // The listener must be set before the first search.
                    if (keyword.equals("")) {
                        listener.onEmptyInput();
                    } else {
                        listener.onSearch(keyword);
                    }
                    // Returning true consumes the action, so the editor's default handling does
                    // not run.
                    return true;
                }
                return false;
            }
        });
    }

    public void setKeybordListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public interface KeyboardListener {
        void onSearch(String keyword);

        void onEmptyInput();
    }
}
