/*
 * A package-private handle holding the receiver that ScreenStateMonitor registered; only classes
 * in this package can create one or read it.
 */
package ta;

import android.content.BroadcastReceiver;

/** A registration made by ScreenStateMonitor, used to undo it. */
public final class ScreenStateSubscription {
    final BroadcastReceiver receiver;

    ScreenStateSubscription(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
