/*
 * Converts loop alarms between their stored child rows and the rest-day string used in backups.
 * getLoopResetDays reads the children back into that string, createLoopAlarms expands a string
 * into unsaved children, and insertLoopAlarms writes those children and links the parent to
 * itself.
 */
package alarm.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.alarmclock.provider.ClockProvider;

import java.util.ArrayList;
import java.util.List;

import alarm.Alarm;
import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * Loop (shift) alarms: a parent alarm (loopSwitch 1) with loopCycleDays days, and one child alarm
 * row per cycle day (loopDay 1..n) whose loopID is the parent's _id. The days without a ring (rest
 * days) are disabled children; backups carry them as loopResetDays, "#"-joined day numbers.
 */
public final class LoopAlarmHelper {
    private static final String TAG = "LoopAlarmHelper";

    private LoopAlarmHelper() {
    }

    /** The rest days of the parent alarmId read from its children; resetDays when it has none. */
    public static String getLoopResetDays(int alarmId, String resetDays, Context context) {
        List<String> restDays = new ArrayList<>();
        int children = 0;
        // The parent's own loopID equals its _id, as insertLoopAlarms sets it, so _id<>? leaves it
        // out and only children match. Sorting by loopDay keeps the rest days in ascending order.
        try (Cursor c = context.getContentResolver().query(AlarmContract.alarmUri, null, "loopID=? AND _id<>?",
                new String[]{String.valueOf(alarmId), String.valueOf(alarmId)}, "loopDay")) {
            while (c != null && c.moveToNext()) {
                Alarm child = Alarm.fromCursor(c);
                children++;
                if (!child.isEnabled()) {
                    restDays.add(String.valueOf(child.getLoopDay()));
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getLoopResetDays " + alarmId + ": " + e.getMessage());
        }
        // No rows, a null cursor or a query that fails before any row all fall back to the
        // caller's resetDays.
        if (children == 0) {
            return resetDays;
        }
        // Example: four children with days 2 and 4 disabled give "2#4". Children that all ring
        // give "#", the same value createLoopAlarms stores on each child.
        return restDays.isEmpty() ? "#" : TextUtils.join("#", restDays);
    }

    /** One child per day of the parent's cycle, in group loopId; the rest days are disabled. */
    public static List<Alarm> createLoopAlarms(String resetDays, int loopId, Alarm parent) {
        List<Integer> restDays = new ArrayList<>();
        if (resetDays != null) {
            // Empty pieces are skipped, so "#" or "" means no rest days. A non-numeric piece makes
            // parseInt throw NumberFormatException.
            for (String day : resetDays.split("#")) {
                if (!day.trim().isEmpty()) {
                    restDays.add(Integer.parseInt(day.trim()));
                }
            }
        }
        List<Alarm> children = new ArrayList<>();
        for (int day = 1; day <= parent.getLoopCycleDays(); day++) {
            Alarm child = parent.clone();
            // Each child is a parent copy with id -1, so insertLoopAlarms drops _id and the
            // provider assigns a fresh one. loopSwitch 0 marks the copy as a child.
            child.setId(-1);
            child.setLoopSwitch(0);
            child.setLoopId(loopId);
            child.setLoopDay(day);
            child.setLoopResetDays("#");
            // Example: resetDays "2#4" with a 4-day cycle and an enabled parent enables days 1 and
            // 3. A disabled parent leaves every child disabled.
            child.setEnabled(parent.isEnabled() && !restDays.contains(day));
            children.add(child);
        }
        return children;
    }

    /**
     * Inserts the children of the parent row parentId: each child's loopID and the parent's become
     * parentId. With notify false, observers of the alarm table are not told of each row.
     */
    public static void insertLoopAlarms(Context context, List<Alarm> alarms, int parentId, boolean notify) {
        Uri uri = notify ? AlarmContract.alarmUri : ClockProvider.buildUnNotifyUri(AlarmContract.alarmUri);
        for (Alarm child : alarms) {
            child.setLoopId(parentId);
            ContentValues values = child.toContentValues();
            values.remove("_id");
            Uri row = context.getContentResolver().insert(uri, values);
            if (row != null) {
                child.setId(ContentUris.parseId(row));
            }
        }
        // Runs after the children, through the same notifying or un-notified URI, and makes the
        // parent's loopID equal its own id.
        ContentValues parent = new ContentValues();
        parent.put("loopID", parentId);
        context.getContentResolver().update(ContentUris.withAppendedId(uri, parentId), parent, null, null);
        Logger.info(TAG, "insertLoopAlarms parent " + parentId + ": " + alarms.size());
    }
}
