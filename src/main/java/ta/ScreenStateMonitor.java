/*
 * register first undoes the previous subscription, then registers a new receiver for screen on and
 * off and wraps it in a ScreenStateSubscription. unregister later takes that same handle.
 */
package ta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a listener when the screen turns on or off. */
public final class ScreenStateMonitor {
    public interface Listener {
        void onScreenStateChanged(boolean screenOn);
    }

    private ScreenStateMonitor() {
    }

    /** Replaces the given registration, if any, with a new one. */
    public static ScreenStateSubscription register(Context context, ScreenStateSubscription previous,
            Listener listener) {
        unregister(context, previous);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the two filtered actions arrive, so any action other than SCREEN_ON means
                // the screen turned off.
                listener.onScreenStateChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        return new ScreenStateSubscription(receiver);
    }

    public static void unregister(Context context, ScreenStateSubscription subscription) {
        // A null handle is skipped, and the error from a receiver that is no longer registered is
        // ignored, so calling this twice is harmless.
        if (subscription != null && subscription.receiver != null) {
            try {
                context.unregisterReceiver(subscription.receiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered.
            }
        }
    }
}
