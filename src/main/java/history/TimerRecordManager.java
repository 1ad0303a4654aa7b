/*
 * Stores one JSON string per timer in a private preference file, keyed by the timer's index as
 * text, so a later save for the same index overwrites the earlier one. buildRecord copies an
 * entry's index, name and total length and adds the start times the caller passes. saveRecord
 * writes the record, getRecord returns the raw JSON or null, and removeRecord deletes the key.
 */
package history;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import com.oplus.alarmclock.timer.TimerService;

/** The timer's run history: one record per timer index, kept in its own preference file. */
public final class TimerRecordManager {
    private static final String STORE = "timer_record_store";

    /** One run: its timer, name, length and when it started. */
    public static class Record {
        public final String id;
        public final String name;
        public final long totalMillis;
        public final long startElapsed;
        public final long firstStartTime;

        public Record(String id, String name, long totalMillis, long startElapsed, long firstStartTime) {
            this.id = id;
            this.name = name;
            this.totalMillis = totalMillis;
            this.startElapsed = startElapsed;
            this.firstStartTime = firstStartTime;
        }
    }

    private TimerRecordManager() {
    }

    public static Record buildRecord(Context context, TimerService.TimerEntry entry, long startElapsed,
            long firstStartTime) {
        return new Record(String.valueOf(entry.mIndex), entry.getTimerName(), entry.getTotalMillis(),
                startElapsed, firstStartTime);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static void saveRecord(Context context, Record record, boolean commit) {
        try {
            JSONObject o = new JSONObject();
            // The id becomes the preference key rather than a JSON field. A null name leaves the
            // name key out of the JSON.
            o.put("name", record.name);
            o.put("total", record.totalMillis);
            o.put("start", record.startElapsed);
            o.put("first", record.firstStartTime);
            SharedPreferences.Editor e = prefs(context).edit().putString(record.id, o.toString());
            // commit writes to disk before it returns; apply updates memory at once and writes in
            // the background.
            if (commit) {
                e.commit();
            } else {
                e.apply();
            }
        } catch (JSONException ignored) {
            // Only strings and numbers are put, which JSONObject accepts.
        }
    }

    public static void removeRecord(Context context, String id, boolean commit) {
        SharedPreferences.Editor e = prefs(context).edit().remove(id);
        if (commit) {
            e.commit();
        } else {
            e.apply();
        }
    }

    public static String getRecord(Context context, String id) {
        // Returns the JSON text as it was saved, or null when that timer has no record.
        return prefs(context).getString(id, null);
    }
}
