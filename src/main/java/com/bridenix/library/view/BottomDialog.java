/*
 * Titleless dialog pinned to the bottom of the window and stretched to full width.
 */
package com.bridenix.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog showing the given layout with the given style at the foot of the window, full width.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(int layout, Activity activity, int style) {
        super(activity, style);
        // requestWindowFeature has to come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Width fills the window and height follows the layout's content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
