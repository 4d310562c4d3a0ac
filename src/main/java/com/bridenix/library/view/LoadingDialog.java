/*
 * Shows a spinning-image dialog. The constructor sets a title-less window with the loading layout
 * and background, then builds an endless rotation animator for the image. The animator starts when
 * the window attaches and is cancelled when it detaches. show and dismiss skip redundant or unsafe
 * calls and swallow any exception from the base call.
 */
package com.bridenix.library.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bridenix.library.R;

public class LoadingDialog extends Dialog {

    private Activity activity;
    private ObjectAnimator rotationAnimator;

    public LoadingDialog(Context context) {
        super(context);
        // The cast needs the context to be an Activity, or it throws ClassCastException; show
        // later checks this reference so it never shows for a finishing activity.
        activity = (Activity) context;

        setup(context);
    }

    private void setup(Context context){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_loading);
        getWindow().setBackgroundDrawableResource(R.drawable.loading_bg);

        // This overrides the false set above, so a touch outside the dialog does cancel it.
        setCanceledOnTouchOutside(true);

        startRotation(context);

    }

    private void startRotation(Context context) {
        ImageView loadIV = (ImageView) findViewById(R.id.load);

        rotationAnimator = ObjectAnimator.ofFloat(loadIV, "rotation",
                new float[]{0f, 360f});
        // Each full 0–360° turn takes 2000 ms, so the image turns 180° per second, at a steady
        // speed because of the linear interpolator.
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    @Override
    public void onAttachedToWindow() {
        // The animator is always built in the constructor, so it is non-null here.
        rotationAnimator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        rotationAnimator.cancel();
    }

    @Override
    public void dismiss() {
        if(this != null && this.isShowing()) {
            try {
                super.dismiss();
            }catch (Exception e){
            }
        }
    }

    @Override
    public void show() {
        if(this != null && !this.isShowing() && activity != null && !activity.isFinishing() ) {
            try {
                super.show();
            }catch (Exception e){
            }
        }
    }
}
