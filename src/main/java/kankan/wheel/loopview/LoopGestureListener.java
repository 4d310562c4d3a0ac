/*
 * Holds its LoopView and hands only the vertical fling velocity to smoothScrollBy. Other gestures
 * keep the SimpleOnGestureListener defaults.
 */
package kankan.wheel.loopview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into a decelerating scroll. Returning true tells LoopView.onTouchEvent that the
 * lift was handled, so it does not snap on its own; FlingTask asks for the snap when it stops.
 */
final class LoopGestureListener extends GestureDetector.SimpleOnGestureListener {

    final LoopView view;

    LoopGestureListener(LoopView view) {
        this.view = view;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        view.smoothScrollBy(velocityY);
        return true;
    }
}
