/*
 * Checks the process setup done by the manifest's Application under Robolectric: the singleton
 * instance, the bootstrap and launcher state, a background handler that runs posted work, and the
 * enabled provider component. It also checks a live-activity counter that rises on create and
 * falls on destroy. The first test only reads what onCreate left behind. The second measures the
 * counter against its value on entry, so activities left alive by other tests do not affect it.
 */
package com.oplus.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import alarm.util.ClockServiceLauncher;
import bootstrap.ServiceBootstrap;

/** The process start: the manifest's Application runs onCreate and sets the process up. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockApplicationTest {
    @Test
    public void manifestApplicationStartsProcess() {
        // Robolectric creates the application named in the manifest and runs its onCreate.
        AlarmClockApplication app = (AlarmClockApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AlarmClockApplication.getInstance());
        assertTrue(ServiceBootstrap.isStarted());
        assertTrue(ClockServiceLauncher.isRunning());

        // The background thread runs posted work, among it enabling the com.oplus provider.
        Handler background = AlarmClockApplication.getBackgroundHandler();
        // An AtomicBoolean gives the lambda a flag it can change while still capturing an
        // effectively final local.
        AtomicBoolean ran = new AtomicBoolean();
        background.post(() -> ran.set(true));
        // The paused looper runs nothing posted until it is idled, so draining it here runs the
        // probe and any earlier posted work, such as enabling the provider, before the checks
        // below.
        shadowOf(background.getLooper()).idle();
        assertTrue(ran.get());
        ComponentName oplusProvider = new ComponentName(app, "com.oplus.alarmclock.provider.ClockProviderOPlus");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(oplusProvider));
    }

    @Test
    public void countsLiveActivities() {
        // Counting from the current value instead of from zero keeps the result independent of
        // activities created elsewhere in the same process.
        int before = AlarmClockApplication.getActivityCount();
        ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class).setup();
        assertEquals(before + 1, AlarmClockApplication.getActivityCount());
        // The count returns to its starting value only after the full pause, stop and destroy
        // sequence.
        controller.pause().stop().destroy();
        assertEquals(before, AlarmClockApplication.getActivityCount());
    }
}
