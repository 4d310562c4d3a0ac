/*
 * Titleless dialog over an activity, styled by the given theme resource and filled with the given
 * layout at construction.
 */
package com.bridenix.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * Dialog showing the given layout with the given style. The layout is set in the constructor, so
 * its views can be looked up with findViewById before show().
 */
public class CustomDialog extends Dialog {

    public CustomDialog(int layout, Activity activity, int style) {
        super(activity, style);
        // This call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }
}
