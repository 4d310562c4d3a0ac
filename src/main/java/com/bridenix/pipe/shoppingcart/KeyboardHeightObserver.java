/*
 * Detects the soft keyboard opening or closing by measuring the height of the window's visible
 * frame on every global layout pass of the activity's decor view. It reports each detected change
 * to a single listener. The first pass only records a baseline height. Later passes compare
 * against that baseline, and only a shrink or growth of more than 200 calls the listener and moves
 * the baseline.
 */
package com.bridenix.pipe.shoppingcart;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightObserver {

    public interface KeyboardListener {
        void onKeyboardOpened(int keyboardHeight);
        void onKeyboardClosed(int keyboardHeight);
    }

    private KeyboardListener listener;
    private View rootView;
    int lastHeight;

    /**
     * The layout listener stays registered on the decor view's tree observer, so the caller does
     * not need to keep the created instance.
     */
    public static void observe(Activity activity, KeyboardListener listener) {
        new KeyboardHeightObserver(activity).setListener(listener);
    }

    public KeyboardHeightObserver(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();

        rootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int currentHeight = r.height();

                        // Zero means no height has been recorded yet, so the first pass only sets
                        // the baseline and reports nothing.
                        if (lastHeight == 0) {
                            lastHeight = currentHeight;
                        } else {
                            if (lastHeight != currentHeight) {
                                // Example: a baseline of 1920 and a current height of 1200 give
                                // 720, which is over 200, so onKeyboardOpened(720) is called and
                                // the baseline becomes 1200.
                                int keyboardHeight = lastHeight - currentHeight;
                                //这种情况可认为是键盘弹出了,200只是个相对高度
                                if (keyboardHeight > 200) {
                                    if (listener != null) {
                                        listener.onKeyboardOpened(lastHeight - currentHeight);
                                    }
                                    lastHeight = currentHeight;
                                } else if (currentHeight - lastHeight > 200) {
                                    if (listener != null) {
                                        listener.onKeyboardClosed(currentHeight - lastHeight);
                                    }
                                    lastHeight = currentHeight;
                                }
                            }
                        }
                    }
                });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

}
