/*
 * Builds a title-less dialog from a caller-supplied layout resource over a rounded background
 * drawable; the final setCanceledOnTouchOutside(true) overrides the earlier false.
 */
package com.bridenix.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bridenix.library.R;

public class RoundBgDialog extends Dialog {

    public RoundBgDialog(int layout, Context context){
        super(context);
        setupLayout(layout);
    }

    private void setupLayout(int layout){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        setContentView(layout);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_circle);

        setCanceledOnTouchOutside(true);
    }
}
