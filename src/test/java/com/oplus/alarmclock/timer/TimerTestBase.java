/*
 * Shared setup for the timer page tests. It builds one TimerService and registers its binder, so
 * the page's bindService connects to the very instance the tests query. It then opens AlarmClock
 * with a launcher intent, switches to the timer tab, and takes the TimerController from the
 * fragment tagged "f2". Subclasses drive the page through tc and tapStart, move time with advance,
 * and read text with shown.
 */
package com.oplus.alarmclock.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.timer.ui.TimerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;


/** Opens the timer page (tab 3) as the launcher does, with the timer engine bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public abstract class TimerTestBase {
    Application app;
    TimerService service;
    AlarmClock clock;
    TimerController tc;

    @Before
    public void openTimerPage() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.buildService(TimerService.class).create().get();
        // Robolectric hands this binder to any bindService for TimerService, so the page and the
        // test share service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class),
                service.onBind(new Intent()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, AlarmClock.class.getName());
        clock = Robolectric.buildActivity(AlarmClock.class, launch).setup().get();
        clock.setCurrentTab(AlarmClock.TAB_TIMER);
        // These idles let the tab switch, the service connection and the first frames run before
        // the fragment is looked up.
        advance(1000);
        advance(100);
        // The timer fragment is found by the tag "f2", and the cast fails if that tag holds
        // another fragment.
        tc = ((TimerFragment) clock.getSupportFragmentManager().findFragmentByTag("f2")).controller;
    }

    /** Moves the clock on, lets the engine's tick thread see it, then runs the page's due messages. */
    static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            // The engine's tick thread runs on real time, so it is given 300 ms of wall time to
            // see the moved clock. In all, the clock moves millis plus 1100 ms; for example,
            // advance(10_000) moves it 11,100 ms.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test rather than going on with the engine not yet
            // updated.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Joins the text of visible TextViews depth-first. A ViewGroup's children are visited whatever
     * its own visibility, so a visible child of a hidden group still counts.
     */
    static String shown(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    void tapStart() {
        tc.startButton.getMainFloatingButton().performClick();
        // 100 ms of looper time lets the click's posted start reach the engine before the caller
        // checks it.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
