/*
 * Stores the morning report's on/off flag through PrefUtils under one file and key, so
 * setMorningState writes exactly what isMorningEnabled reads back.
 */
package morning;

import android.content.Context;

import alarm.util.PrefUtils;

/**
 * Whether the morning report is on (morning_state in morning_preference).
 */
public final class MorningSettings {
    private static final String PREFS = "morning_preference";
    private static final String KEY_STATE = "morning_state";

    private MorningSettings() {
    }

    public static boolean isMorningEnabled(Context context) {
        // The report counts as off until the flag has been written once.
        return PrefUtils.getBooleanPref(context, PREFS, KEY_STATE, false);
    }

    public static void setMorningState(Context context, boolean enabled) {
        PrefUtils.saveBoolean(context, PREFS, KEY_STATE, enabled);
    }
}
