/*
 * Only reads or removes a capsule in FlashbackManager and tells the listener; it never creates
 * one. register reports the fixed key with showing set to true when a card exists, and passes the
 * same flag as isTimerFlashbackNeeded.
 */
package util;

import android.content.Context;

import alarm.util.FlashbackManager;
import flashback.FlashbackState;

/**
 * Links the timer service to the flashback capsule: on register it reports the current capsule
 * state to its listener, and cancelFlashback drops the capsule the state names.
 */
public class FlashbackController {
    public interface FlashbackListener {
        void onStateReceived(FlashbackState state, boolean isTimerFlashbackNeeded);

        void onStateUpdated(FlashbackState state, boolean isTimerFlashbackNeeded);
    }

    private static final String KEY = "clock_timer_flashback_key";
    private final FlashbackListener listener;

    public FlashbackController(FlashbackListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        boolean showing = FlashbackManager.getInstance().getCard(KEY) != null;
        listener.onStateReceived(new FlashbackState(KEY, showing), showing);
    }

    public void cancelFlashback(Context context, FlashbackState state) {
        // A null state does nothing and the listener hears nothing. Otherwise the state's own key
        // is removed, which need not be KEY.
        if (state != null) {
            FlashbackManager.getInstance().removeFlashback(state.key);
            listener.onStateUpdated(new FlashbackState(state.key, false), false);
        }
    }
}
