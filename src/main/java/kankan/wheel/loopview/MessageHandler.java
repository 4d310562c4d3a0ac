/*
 * Relays scroll-task codes to the view on this handler's thread: 1000 redraws, 2000 starts a FLING
 * snap, 3000 calls onScrollEnd, and any other code is ignored.
 */
package kankan.wheel.loopview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

    final LoopView view;

    MessageHandler(LoopView view) {
        this.view = view;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 1000) {
            view.invalidate();
        } else if (msg.what == 2000) {
            view.startAction(LoopView.ACTION.FLING);
        } else if (msg.what == 3000) {
            view.onScrollEnd();
        }
    }
}
