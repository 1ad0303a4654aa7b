/*
 * Maps the timers content-provider rows to TimerCallback objects and back. loadTimers builds the
 * list in id order, the select helpers change only the in-memory selected flags, and saveTimers
 * writes those flags to the provider. Inserts and edits go straight to the provider, so a list
 * loaded earlier is out of date until it is reloaded.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import provider.TimerContract;

/** Reads and writes the preset timers of the timers table. */
public final class TimerDataHelper {
    private static final String TAG = "TimerDataHelper";

    private TimerDataHelper() {
    }

    public static ArrayList<TimerCallback> loadTimers(Context context) {
        ArrayList<TimerCallback> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // The cursor is closed by try-with-resources; a null cursor skips the loop and, being
        // null, is not closed.
        try (Cursor c = context.getContentResolver().query(TimerContract.CONTENT_URI, null, null, null,
                TimerContract.ID + " ASC")) {
            while (c != null && c.moveToNext()) {
                TimerCallback t = new TimerCallback();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; the
                // catch below logs it and returns the presets read so far.
                t.setId(c.getInt(c.getColumnIndexOrThrow(TimerContract.ID)));
                t.setDescription(c.getString(c.getColumnIndexOrThrow(TimerContract.DESCRIPTION)));
                t.setDuration(c.getLong(c.getColumnIndexOrThrow(TimerContract.DURATION)));
                t.setType(c.getInt(c.getColumnIndexOrThrow(TimerContract.FLAG)));
                t.setSelected(c.getInt(c.getColumnIndexOrThrow(TimerContract.SELECTED)));
                t.setRingUri(c.getString(c.getColumnIndexOrThrow(TimerContract.RING)));
                t.setRingName(c.getString(c.getColumnIndexOrThrow(TimerContract.RING_NAME)));
                // Read before the add, so the first preset gets position 0.
                t.setPosition(list.size());
                list.add(t);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "loadTimers: " + e.getMessage());
        }
        return list;
    }

    public static ArrayList<TimerCallback> reloadTimers(Context context) {
        return loadTimers(context);
    }

    public static TimerCallback getSelectedTimer(List<TimerCallback> list) {
        if (list != null) {
            for (TimerCallback t : list) {
                // The first entry with flag 1 wins; null when none is selected or the list is
                // null.
                if (t.getSelected() == 1) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void clearSelection(List<TimerCallback> list) {
        if (list != null) {
            for (TimerCallback t : list) {
                t.setSelected(0);
            }
        }
    }

    public static TimerCallback selectTimer(List<TimerCallback> list, int id) {
        TimerCallback found = null;
        if (list != null) {
            for (TimerCallback t : list) {
                // Every entry is rewritten, so selecting 5 among ids [3, 5, 7] leaves flags [0, 1,
                // 0]; an unknown id clears them all and returns null.
                t.setSelected(t.getId() == id ? 1 : 0);
                if (t.getId() == id) {
                    found = t;
                }
            }
        }
        return found;
    }

    /** Writes each preset's selected flag back to its row. */
    public static void saveTimers(Context context, List<TimerCallback> list) {
        if (context == null || list == null) {
            return;
        }
        // One update per preset, touching only the selected column; a failed row is logged and the
        // loop goes on to the next.
        for (TimerCallback t : list) {
            ContentValues values = new ContentValues();
            values.put(TimerContract.SELECTED, t.getSelected());
            try {
                context.getContentResolver().update(TimerContract.CONTENT_URI, values,
                        TimerContract.ID + "=?", new String[]{String.valueOf(t.getId())});
            } catch (RuntimeException e) {
                Logger.error(TAG, "saveTimers: " + e.getMessage());
            }
        }
    }

    /** Inserts a preset the user named; returns its row id, or -1. */
    public static long insertTimer(Context context, String description, long durationSeconds, String ringUri,
            String ringName) {
        ContentValues values = new ContentValues();
        values.put(TimerContract.DESCRIPTION, description);
        values.put(TimerContract.DURATION, durationSeconds);
        // Flag 1 marks a user-named preset, and a new preset starts unselected.
        values.put(TimerContract.FLAG, 1);
        values.put(TimerContract.SELECTED, 0);
        values.put(TimerContract.RING, ringUri);
        values.put(TimerContract.RING_NAME, ringName);
        android.net.Uri uri = context.getContentResolver().insert(TimerContract.CONTENT_URI, values);
        // parseId reads the id from the last path segment of the returned uri.
        return uri == null ? -1 : android.content.ContentUris.parseId(uri);
    }

    public static int updateTimer(Context context, int id, String description, long durationSeconds) {
        ContentValues values = new ContentValues();
        values.put(TimerContract.DESCRIPTION, description);
        values.put(TimerContract.DURATION, durationSeconds);
        // Returns the number of rows changed, 0 when no row has that id; ring, flag and selection
        // are left as they were.
        return context.getContentResolver().update(TimerContract.CONTENT_URI, values,
                TimerContract.ID + "=?", new String[]{String.valueOf(id)});
    }
}
