/*
 * Shares scrollOffset with LoopView: each tick sends message 1000 to the view's handler, and stop
 * cancels the scroll and sends 2000, the snap request. Example: a fling at 1200 px/s moves 12 px
 * on the first tick and 11 px on the next, since 1170 × 10 / 1000 = 11.7 is cut to 11. It runs 39
 * ticks, from 1200 down to 60 px/s, before the speed reaches 30 and it stops.
 */
package kankan.wheel.loopview;

/**
 * Runs every 10 ms after a fling. velocityY is in px/s and is capped at MAX_VELOCITY; an upward
 * fling (negative velocity) raises scrollOffset, as dragging up does. Each tick moves the
 * distance covered in 10 ms and takes DECELERATION off the speed. When the speed is spent, or a
 * non-looped wheel reaches an end, the task stops itself and asks for the snap to the nearest row.
 */
final class FlingTask implements Runnable {

    private static final float MAX_VELOCITY = 3000F;
    private static final float DECELERATION = 30F;

    float velocity;
    final LoopView view;

    FlingTask(LoopView view, float velocityY) {
        this.view = view;
        // Example: 5000 becomes 3000 and -4000 becomes -3000.
        velocity = Math.max(-MAX_VELOCITY, Math.min(MAX_VELOCITY, velocityY));
    }

    public final void run() {
        // A speed of at most one decrement ends the fling, so velocity never crosses zero.
        if (Math.abs(velocity) <= DECELERATION) {
            stop();
            return;
        }
        // Subtracting makes a negative, upward velocity raise scrollOffset; the int cast drops any
        // fraction of a pixel.
        view.scrollOffset = view.scrollOffset - (int) (velocity * 10F / 1000F);
        velocity = velocity > 0 ? velocity - DECELERATION : velocity + DECELERATION;
        if (!view.looped) {
            // Offsets are relative to initPosition: row i sits at (i − initPosition) × rowHeight,
            // so top is row 0 and bottom is the last row.
            float rowHeight = view.itemHeight * view.itemSpacing;
            float top = -view.initPosition * rowHeight;
            float bottom = (view.items.size() - 1 - view.initPosition) * rowHeight;
            if (view.scrollOffset <= top || view.scrollOffset >= bottom) {
                // Clamps to that end and zeroes velocity, so the next run stops and asks for the
                // snap.
                view.scrollOffset = (int) Math.max(top, Math.min(bottom, view.scrollOffset));
                velocity = 0F;
            }
        }
        view.handler.sendEmptyMessage(1000);
    }

    private void stop() {
        view.cancelScroll();
        view.handler.sendEmptyMessage(2000);
    }
}
