/*
 * Each setter wraps one column in ContentValues and passes it to put. put updates the settings URI
 * and falls back to an insert when no row was updated. As a result, the first setting ever written
 * creates a row holding only that column, and each later write changes one column.
 */
package settings;

import android.content.ContentValues;
import android.content.Context;

import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * Writes the alarm settings row (the settings table of ClockProvider): close model, default ringtone
 * and vibration, early-morning notice, morning report and gradually rising volume. The row is made
 * on the first write.
 */
public final class AlarmSettingStore {
    private static final String TAG = "AlarmSettingStore";

    private AlarmSettingStore() {
    }

    public static void setCloseModel(Context context, int closeModel) {
        ContentValues values = new ContentValues();
        values.put("alarm_close_model", closeModel);
        put(context, values);
    }

    public static void setDefaultRingtone(Context context, String ringtone) {
        ContentValues values = new ContentValues();
        values.put("alarm_default_ringtone", ringtone);
        put(context, values);
    }

    public static void setDefaultVibrate(Context context, int vibrate) {
        ContentValues values = new ContentValues();
        values.put("alarm_default_vibrate", vibrate);
        put(context, values);
    }

    public static void setEarlyMorningNotify(Context context, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("alarm_early_morning_notify", notify ? 1 : 0);
        put(context, values);
    }

    public static void setMorningReport(Context context, boolean report) {
        ContentValues values = new ContentValues();
        values.put("alarm_morning_report", report ? 1 : 0);
        put(context, values);
    }

    public static void setGraduallyRings(Context context, boolean gradually) {
        ContentValues values = new ContentValues();
        // This column holds the text "true" or "false", unlike the 1 or 0 stored by the other
        // flags, so readers must parse each column in its own form.
        values.put("alarm_gradually_rings", Boolean.toString(gradually));
        put(context, values);
    }

    private static void put(Context context, ContentValues values) {
        try {
            // An update count of 0 means no settings row exists yet, so the insert creates it.
            if (context.getContentResolver().update(AlarmContract.settingsUri, values, null, null) == 0) {
                context.getContentResolver().insert(AlarmContract.settingsUri, values);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "put " + values + ": " + e.getMessage());
        }
    }
}
