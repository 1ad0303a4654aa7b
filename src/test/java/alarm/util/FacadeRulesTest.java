/*
 * Robolectric tests of the shared helpers pages and services use. PrefUtils keeps files in the
 * storage context from AlarmActionDispatcher, with a notify file mapping notification ids to alarm
 * ids that can be cleared by alarm id or wholesale. PendingIntentCache keeps activity and
 * broadcast PendingIntents apart, ActionGuard and FeatureConfig throttle repeated triggers in time
 * windows, WeakReferenceHandler passes each message to its owner, and DeviceUtils picks a layout
 * style from the screen qualifiers.
 */
package alarm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArraySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

/** Rules of the shared facades that the pages and services rest on. */
@RunWith(RobolectricTestRunner.class)
public class FacadeRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsLiveInDeviceStorageAndNotifyEntriesAreDroppedByAlarmId() {
        // Written through PrefUtils and then read straight from the storage context's preference
        // file "f", proving both use the same file.
        PrefUtils.saveLong(context, "f", "k", 42L);
        // Readable before unlock: the file is in device-protected storage.
        Context storage = AlarmActionDispatcher.getStorageContext(context);
        assertTrue(storage.isDeviceProtectedStorage());
        assertEquals(42L, storage.getSharedPreferences("f", Context.MODE_PRIVATE).getLong("k", 0));
        PrefUtils.saveInt(context, "shared_prefs_alarm_app", "n", 5);
        // getValueAsString reads the key from shared_prefs_alarm_app with the given type name and
        // returns it as text, here "5".
        assertEquals("5", PrefUtils.getValueAsString(context, "n", "int"));

        // Notification id -> alarm id; clearing by alarm id removes only that alarm's entries.
        PrefUtils.saveNotifyLong(context, 7, 100L);
        PrefUtils.saveNotifyLong(context, 8, 200L);
        ArraySet<Long> ids = new ArraySet<>();
        ids.add(100L);
        // The set holds alarm id 100, so only notification 7 (mapped to 100) is removed and
        // notification 8 keeps 200.
        PrefUtils.clearNotifyPrefs(context, ids, null, false, false);
        Map<String, ?> left = PrefUtils.getAllPrefs(context, "shared_prefs_alarm_app_notify");
        assertFalse(left.containsKey("7"));
        assertEquals(200L, left.get("8"));
        // With both boolean flags true the whole notify file is emptied, whatever the id sets.
        PrefUtils.clearNotifyPrefs(context, null, null, true, true);
        assertTrue(PrefUtils.getAllPrefs(context, "shared_prefs_alarm_app_notify").isEmpty());
    }

    @Test
    public void alarmPrefsReadSetsAndWriteAgainAfterAnotherChange() {
        // commit() writes synchronously, so the set is on file before PrefUtils reads it.
        AlarmActionDispatcher.getStorageContext(context).getSharedPreferences("shared_prefs_alarm_app",
                Context.MODE_PRIVATE).edit().putStringSet("days", Set.of("1", "2")).commit();
        assertEquals(Set.of("1", "2"), PrefUtils.getPrefByType(context, "shared_prefs_alarm_app", "days", "string_set"));

        // Put, remove, put again must leave true; then an explicit false followed by another put
        // must also end true, so putAlarmValue always writes.
        PrefUtils.putAlarmValue(context, "volume_key_snooze", true);
        PrefUtils.removeAlarmPref(context, "volume_key_snooze");
        PrefUtils.putAlarmValue(context, "volume_key_snooze", true);
        assertTrue(PrefUtils.getAlarmBoolean(context, "volume_key_snooze", false));
        PrefUtils.saveAlarmBoolean(context, "volume_key_snooze", false);
        PrefUtils.putAlarmValue(context, "volume_key_snooze", true);
        assertTrue(PrefUtils.getAlarmBoolean(context, "volume_key_snooze", false));
    }

    @Test
    public void cachedPendingIntentsKeepTheirKind() {
        Intent open = new Intent("com.oplus.alarmclock.AlarmClock");
        // Both requests use request code 0 and the same intent; the cache still returns an
        // activity and a broadcast, so the kind is part of what it keys on.
        PendingIntent activity = PendingIntentCache.getInstance().getOrCreateActivity(context, 0, open,
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent broadcast = PendingIntentCache.getInstance().getOrCreateBroadcast(context, 0, open,
                PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(activity).isActivity());
        assertTrue(shadowOf(broadcast).isBroadcast());
    }

    @Test
    public void oneShotFlagsPersist() {
        // The flag reads false before anything sets it.
        assertFalse(AlarmActionDispatcher.getBooleanFlag("stopwatch_has_request_notify"));
        AlarmActionDispatcher.setBooleanFlag("stopwatch_has_request_notify", true);
        assertTrue(AlarmActionDispatcher.getBooleanFlag("stopwatch_has_request_notify"));
    }

    @Test
    public void clickThrottles() {
        ActionGuard guard = new ActionGuard();
        // Advancing a second first puts the opening call outside any window from clock start.
        // Trace: accepted at 0, rejected at 0, rejected at 400, accepted at 501, as the 500 ms
        // window runs from the last accepted call.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(guard.shouldTrigger());
        assertFalse(guard.shouldTrigger());
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // A rejected call does not extend the 500 ms window.
        assertFalse(guard.shouldTrigger());
        ShadowSystemClock.advanceBy(Duration.ofMillis(101));
        assertTrue(guard.shouldTrigger());
        // FeatureConfig's 100 ms window is shared by every caller.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(FeatureConfig.Companion.shouldTrigger());
        assertFalse(FeatureConfig.Companion.shouldTrigger());
    }

    static class Owner {
        /**
         * Holds a copy of the last message the handler delivered.
         */
        Message got;
    }

    @Test
    public void weakHandlerDeliversToItsOwner() {
        Owner owner = new Owner();
        WeakReferenceHandler<Owner> handler = new WeakReferenceHandler<Owner>(owner, Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg, Owner target) {
                // A copy is taken because the Looper recycles the original message once dispatch
                // returns.
                target.got = Message.obtain(msg);
            }
        };
        assertNull(owner.got);
        handler.sendEmptyMessage(3);
        // Runs the queued message so handleMessage has been called before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(3, owner.got.what);
        // The test holds owner strongly, so the weak reference still returns the same instance.
        assertSame(owner, handler.getOwner());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void phoneIsNormalLayout() {
        // A 360 dp wide portrait screen is the normal phone layout and not a large screen.
        assertEquals(DeviceUtils.LayoutStyle.NORMAL, DeviceUtils.getLayoutStyle(context));
        assertFalse(DeviceUtils.isLargeScreen(context));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletLandscapeIsLargeHorizontal() {
        // A 1280 by 800 dp landscape screen is large and horizontal.
        assertEquals(DeviceUtils.LayoutStyle.LARGE_HORIZONTAL, DeviceUtils.getLayoutStyle(context));
        assertTrue(DeviceUtils.isLargeScreen(context));
    }
}
