/*
 * Failure placeholder image: a click calls the listener's onLoadFailClick, and switchViews flips
 * which of two views is visible.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image shown in place of a list whose load failed; tapping it tells the listener.
 */
public class ZSLLoadFailImageView extends ImageView {
    private OnLoadFailListener listener;

    public ZSLLoadFailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener must be set before the first tap, since the click handler calls it
        // directly.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoadFailClick();
            }
        });
    }

    /**
     * Shows the first view and hides the second, e.g. switchViews(this, list) after a failure.
     */
    public void switchViews(View show, View hide) {
        show.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the hidden view gives up its space to the shown one.
        hide.setVisibility(GONE);
    }

    public void setListener(OnLoadFailListener listener) {
        this.listener = listener;
    }

    public interface OnLoadFailListener {
        void onLoadFailClick();
    }
}
