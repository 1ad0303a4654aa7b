/*
 * Exercises the clock ContentProvider through the application's ContentResolver. It runs insert,
 * query, update and delete on the alarm table under AlarmContract's authority and under a second
 * authority served by ClockProviderOPlus. observe() registers a ContentObserver whose list records
 * each notified URI, and the tests read that list after making their calls. Further tests query
 * every contract table, refuse an unknown path, insert through the no-notify URI variant, and
 * round-trip a long through SpContentHelper.
 */
package com.oplus.alarmclock.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.alarmclock.AlarmClockApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.alarm.data.AlarmContract;
import app.alarm.data.SpContentHelper;

/** Other apps keep alarms through both authorities; the widget name; bad URIs; long preferences. */
@RunWith(RobolectricTestRunner.class)
public class ClockProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * notifyForDescendants is true, so notifications for row URIs under the observed table URI are
     * recorded too.
     */
    private List<Uri> observe(Uri uri) {
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        return changes;
    }

    /**
     * Only these four columns are given. Columns left out take the provider's values, which is why
     * enabled reads back as 1 below.
     */
    private static ContentValues alarm(int hour, int minutes, int days, String message) {
        ContentValues v = new ContentValues();
        v.put("hour", hour);
        v.put("minutes", minutes);
        v.put("daysofweek", days);
        v.put("message", message);
        return v;
    }

    /**
     * Runs the same cycle on whichever table URI it is given, so both authorities get identical
     * checks. It deletes the rows it creates.
     */
    private void insertQueryUpdateDelete(Uri alarms) {
        // insert returns the new row's URI. Its numeric last segment, read by ContentUris.parseId,
        // must equal the _id column.
        Uri first = resolver.insert(alarms, alarm(7, 30, 0x11, "work"));
        Uri second = resolver.insert(alarms, alarm(9, 5, 0, "once"));
        // The selection matches only the two rows inserted here. Ordering by hour puts the 7:30
        // "work" row first and the 9:05 "once" row second.
        try (Cursor c = resolver.query(alarms, new String[]{"_id", "hour", "minutes", "daysofweek", "message", "enabled"},
                "message IN (?,?)", new String[]{"work", "once"}, "hour")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(ContentUris.parseId(first), c.getLong(0));
            assertEquals(7, c.getInt(1));
            assertEquals(30, c.getInt(2));
            assertEquals(0x11, c.getInt(3));
            assertEquals("work", c.getString(4));
            assertEquals(1, c.getInt(5));
            c.moveToNext();
            assertEquals("once", c.getString(4));
        }
        ContentValues change = new ContentValues();
        change.put("hour", 8);
        // Update and delete on a row URI each touch exactly that row, so both return 1.
        assertEquals(1, resolver.update(first, change, null, null));
        assertEquals(1, resolver.delete(second, null, null));
        try (Cursor c = resolver.query(first, new String[]{"hour"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(8, c.getInt(0));
        }
        // A query on the deleted row's URI returns an empty cursor, not null.
        assertEquals(0, resolver.query(second, null, null, null, null).getCount());
        // The remaining "work" row is removed by selection, so a second run of this helper starts
        // without it.
        resolver.delete(alarms, "message=?", new String[]{"work"});
    }

    @Test
    public void otherAppsKeepAlarmsThroughBothAuthorities() {
        List<Uri> changes = observe(AlarmContract.alarmUri);
        insertQueryUpdateDelete(AlarmContract.alarmUri);
        // At least four notifications: two inserts, one update and one delete. Extra notifications
        // are allowed.
        assertTrue(changes.size() >= 4);

        // declared disabled, enabled by the app at start
        shadowOf(AlarmClockApplication.getBackgroundHandler().getLooper()).idle();
        // The component is checked only after the background looper has idled, because the
        // enabling work is queued on that looper.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, ClockProviderOPlus.class)));
        Uri oplus = Uri.parse("content://com.oplus.alarmclock.alarmclock/alarm");
        insertQueryUpdateDelete(oplus);
        // The table URI reports a directory MIME type.
        assertEquals("vnd.android.cursor.dir/alarm", resolver.getType(oplus));

        // call with "getWidgetComponentName" returns success 1 and the widget component flattened
        // as "package/class".
        Bundle widget = resolver.call(oplus, "getWidgetComponentName", null, null);
        assertEquals(1, widget.getInt("success"));
        assertEquals(context.getPackageName() + "/com.coloros.alarmclock.widget.DigitalAppWidgetProvider",
                widget.getString("widgetComponentName"));
        // An unknown method name returns an empty Bundle rather than null.
        assertTrue(resolver.call(oplus, "other", null, null).isEmpty());
    }

    @Test
    public void everyContractTableAnswersAndBadUriIsRefused() {
        // Each of these URIs, queried with a null projection and no selection, must return a
        // non-null cursor.
        Uri[] uris = {AlarmContract.alarmsTempUri, AlarmContract.timersUri, AlarmContract.timersTempUri,
                AlarmContract.timerScheduleUri, AlarmContract.alarmsRepeatUri, AlarmContract.alarmRepeatTempUri,
                AlarmContract.alarmHolidayUri, AlarmContract.alarmRingUri, AlarmContract.settingsUri,
                AlarmContract.majorHolidaysUri, AlarmContract.settingsTempUri, AlarmContract.ScheduleColumns.schedulesUri,
                AlarmContract.ScheduleColumns.alarmScheduleTempUri};
        for (Uri uri : uris) {
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                assertTrue(uri.toString(), c != null);
            }
        }
        try {
            // A path the provider does not match throws IllegalArgumentException with a message
            // starting "Unknown URL". fail() catches the case where nothing is thrown.
            resolver.query(Uri.parse("content://com.coloros.alarmclock.alarmclock/nothing"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Unknown URL"));
        }
    }

    @Test
    public void unNotifyUriChangesWithoutNotifying() {
        List<Uri> changes = observe(AlarmContract.timersUri);
        ContentValues v = new ContentValues();
        v.put("duration", 60000L);
        // Inserting through buildUnNotifyUri sends no change. Deleting the returned row URI then
        // notifies once, which makes the total 1.
        Uri row = resolver.insert(ClockProvider.buildUnNotifyUri(AlarmContract.timersUri), v);
        assertEquals(0, changes.size());
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, changes.size());
    }

    @Test
    public void longPreferencesRoundTrip() {
        // init gives the helper the application before any get or put in this test.
        SpContentHelper.init(RuntimeEnvironment.getApplication());
        // A missing key returns the default, -1. The stored value 1234567890123 is beyond the int
        // range, so getting it back intact shows it is kept as a long.
        assertEquals(-1L, SpContentHelper.getLong("last_ring", -1L));
        SpContentHelper.putLong("last_ring", 1234567890123L);
        assertEquals(1234567890123L, SpContentHelper.getLong("last_ring", -1L));
    }
}
