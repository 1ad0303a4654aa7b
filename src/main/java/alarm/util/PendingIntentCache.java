/*
 * Hands out PendingIntents from a lazily created singleton map, creating one through
 * PendingIntent.getActivity or getBroadcast only the first time its key is seen. Once a key
 * exists, later calls return the stored object and ignore the context, flags and other extras they
 * pass. The activity path also drops stale weather entries.
 */
package alarm.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Process-wide cache keyed by request code and action, plus city_code for the weather action, so
 * repeated calls reuse one PendingIntent. Broadcast keys start with "broadcast_", so an activity and a
 * broadcast entry never share a key.
 */
public class PendingIntentCache {
    public static PendingIntentCache instance;
    public HashMap<String, PendingIntent> pendingIntents = new HashMap<>();

    public static synchronized PendingIntentCache getInstance() {
        if (instance == null) {
            instance = new PendingIntentCache();
        }
        return instance;
    }

    public PendingIntent getOrCreateActivity(Context context, int requestCode, Intent intent, int flags) {
        String key = buildKey(requestCode, intent);
        if (!pendingIntents.containsKey(key)) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);

            if (isWeatherAction(intent.getAction())) {
                // Runs before the put, so the new entry survives while older weather entries for
                // this request code, whatever their city, are dropped; broadcast entries never
                // match this prefix.
                pendingIntents.entrySet().removeIf(entry -> entry.getKey().startsWith(requestCode + "_com.oppo.action.oppoWeather"));
            }

            pendingIntents.put(key, pendingIntent);
        }
        return pendingIntents.get(key);
    }

    public PendingIntent getOrCreateBroadcast(Context context, int requestCode, Intent
                                              intent, int flags) {
        String key = "broadcast_" + buildKey(requestCode, intent);
        if (!pendingIntents.containsKey(key)) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            pendingIntents.put(key, pendingIntent);
        }
        return pendingIntents.get(key);
    }

    public final String buildKey(int requestCode, Intent intent) {
        String action = intent.getAction();
        if (isWeatherAction(action)) {
            String cityCode = intent.getStringExtra("city_code");
            // E.g. request code 3 with city_code "101" gives "3_<action>_101"; a missing city_code
            // becomes "null" in the key.
            return requestCode + "_" + action + "_" + cityCode;
        } else {
            // A null action is concatenated as "null", so request code 3 with no action keys as
            // "3_null".
            return requestCode + "_" + action;
        }
    }

    public final boolean isWeatherAction(String action) {
        // Matches one exact action string; null or any other action is not a weather action.
        return !TextUtils.isEmpty(action) && "com.oppo.action.oppoWeather".equals(action);
    }
}
