/*
 * One animation tick that moves the view's scrollOffset toward a target by a tenth of the
 * remaining distance. Each tick posts a redraw, and the task stops itself once the distance is
 * used up.
 */
package kankan.wheel.loopview;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {

    int initialOffset;
    int remaining;
    int step;
    final LoopView view;

    ScrollTask(LoopView view, int offset) {
        this.view = view;
        initialOffset = offset;
        // Integer.MAX_VALUE marks that run has not yet loaded initialOffset.
        remaining = Integer.MAX_VALUE;
        step = 0;
    }

    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = initialOffset;
        }

        // An offset of 100 moves 10, then 9, then 8, and so on. When the tenth truncates to 0 the
        // step becomes 1 or -1, so remaining reaches exactly 0.
        step = (int) ((float) remaining * 0.1F);
        if (step == 0) {
            if (remaining < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        if (Math.abs(remaining) <= 0) {
            view.cancelScroll();
            view.handler.sendEmptyMessage(3000);
        } else {
            view.scrollOffset = view.scrollOffset + step;
            view.handler.sendEmptyMessage(1000);
            remaining = remaining - step;
        }
    }

}
