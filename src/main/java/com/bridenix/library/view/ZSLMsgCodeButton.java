/*
 * Send-code button whose countdown runs on CountDownTimer, whose callbacks arrive on the thread
 * that started it.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Send-code button. startCountDown() disables it for 60 s, showing the seconds left, then brings
 * back its original text and enables it again.
 */
public class ZSLMsgCodeButton extends TextView {
    private CharSequence normalText;

    public ZSLMsgCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text from the layout is kept so onFinish can restore it after the countdown has
        // overwritten it.
        normalText = getText();
    }

    public void startCountDown() {
        setEnabled(false);
        // The disabled button takes no taps, so a second timer cannot be started from a click
        // while one runs.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick reads 60.
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }
}
