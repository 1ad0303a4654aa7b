/*
 * Sends a timer-start event to EventTracker with three string parameters: the preset id, or "none"
 * when no preset was used, the position in the list, and whether voice started the timer. The
 * position and the voice flag are sent as their String.valueOf text, such as "3" and "true".
 */
package utils;

import android.content.Context;

import java.util.HashMap;

import app.spotify.EventTracker;
import com.oplus.alarmclock.timer.TimerService;
import data.TimerCallback;

/** Statistics of the timer page that EventTracker has no member for. */
public final class StatisticsUtils {
    private StatisticsUtils() {
    }

    /** Logs a timer start with the preset used (if any) and its place in the list. */
    public static void recordTimerStart(TimerCallback timer, TimerService service, int position, boolean fromVoice,
            Context context) {
        HashMap<String, String> data = new HashMap<>();
        data.put("timer_preset", timer == null ? "none" : String.valueOf(timer.getId()));
        data.put("timer_position", String.valueOf(position));
        data.put("timer_from_voice", String.valueOf(fromVoice));
        EventTracker.logEventWithParams(context, "event_timer_start", data);
    }
}
