/*
 * Starts AlarmClock with a launcher intent on a fixed 360x760dp xhdpi screen with native graphics
 * and walks the tabs from world clock to timer. For each tab it renders the decor view into a PNG
 * under target/screens and prints the visible texts of the current page. A second test follows the
 * card set-alarm intent: without an opener id nothing starts, but with one AlarmClock opens
 * AddAlarmActivity for a result. Saving there stores the alarm, schedules it, broadcasts a done
 * action and finishes AlarmClock. The editor's result is handed back to AlarmClock by hand with
 * receiveResult.
 */
package com.oplus.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.oplus.alarmclock.alarmclock.AddAlarmActivity;

import alarm.AlarmDbHelper;

/**
 * The app's start: launches AlarmClock as the launcher does, opens each page, saves a PNG of each under
 * target/screens and prints the text each page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartTest {
    @Test
    public void startsAndOpensEachPage() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AlarmClock.class.getName());
        // setup runs create, start, post-create, resume and visible, so the window has a laid-out
        // decor view before anything is drawn.
        ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class, launch).setup();
        AlarmClock clock = controller.get();
        assertTrue(AlarmClock.sIsAlive);
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; if the folder cannot be made, the later
        // FileOutputStream is what fails.
        dir.mkdirs();
        String[] names = {"world_clock", "stopwatch", "timer"};
        // The loop needs the tab constants to run consecutively from TAB_WORLD_CLOCK to TAB_TIMER,
        // starting at 1, because names is indexed with tab - 1; tab 1 picks world_clock.
        for (int tab = AlarmClock.TAB_WORLD_CLOCK; tab <= AlarmClock.TAB_TIMER; tab++) {
            clock.setCurrentTab(tab);
            // Idling the main looper runs the work posted by the tab switch before the view is
            // drawn.
            ShadowLooper.idleMainLooper();
            View root = clock.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw, so layout must already be done.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, tab + "_" + names[tab - 1] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> texts = new ArrayList<>();
            // currentPage may be null; collectTexts then gets null and the list stays empty.
            collectTexts(clock.currentPage() == null ? null : clock.currentPage().getView(), texts);
            System.out.println("PAGE " + tab + " " + names[tab - 1] + " (" + clock.currentPage() + ") -> " + file
                    + " shows: " + texts);
            assertTrue(AlarmClock.getCurrentTab() == tab);
        }
        // The widget's "world clocks" action brings the world clock page back from the timer page.
        controller.newIntent(new Intent(AlarmClock.ACTION_VIEW_WORLD_CLOCKS));
        ShadowLooper.idleMainLooper();
        assertTrue(AlarmClock.getCurrentTab() == AlarmClock.TAB_WORLD_CLOCK);
    }

    @Test
    public void cardSetAlarmOpensTheEditorAndSavingClosesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent card = new Intent("com.oplus.alarmclock.CARD_SET_ALARM").setPackage(app.getPackageName())
                .putExtra(android.provider.AlarmClock.EXTRA_MESSAGE, "Flight");
        // Resolving the intent confirms that the manifest routes the card action to AlarmClock
        // before the test builds AlarmClock directly.
        assertEquals(AlarmClock.class.getName(), app.getPackageManager().resolveActivity(card, 0).activityInfo.name);
        AlarmClock plain = Robolectric.buildActivity(AlarmClock.class, card).setup().get();
        // Without the opener_id extra, the card intent starts no activity.
        assertNull(shadowOf(plain).getNextStartedActivity());

        // The same intent object gains an opener_id of 1, which is what makes AlarmClock start the
        // editor for a result.
        AlarmClock clock = Robolectric.buildActivity(AlarmClock.class, card.putExtra("opener_id", 1)).setup().get();
        Intent editor = shadowOf(clock).getNextStartedActivityForResult().intent;
        assertEquals(AddAlarmActivity.class.getName(), editor.getComponent().getClassName());
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        // The save button lives in the editor's content fragment view, not in the activity's own
        // layout, so it is looked up there.
        add.alarmFragment.getContentFragment().requireView().findViewById(R.id.alarm_edit_save).performClick();
        assertTrue(add.isFinishing());
        // Handing the editor's result code and intent back to AlarmClock completes the round trip
        // after which AlarmClock finishes.
        shadowOf(clock).receiveResult(editor, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // get(0) assumes this is the only stored alarm; the card's EXTRA_MESSAGE becomes its
        // label.
        assertEquals("Flight", AlarmDbHelper.getAllAlarms(app).get(0).getMessage());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // Scans every broadcast sent so far for one with the AI_SET_ALARM_DONE action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "AI_SET_ALARM_DONE".equals(i.getAction())));
        assertTrue(clock.isFinishing());
    }

    /**
     * Depth-first walk that collects non-empty TextView texts. A view that is not VISIBLE is
     * skipped along with all its children, and null input adds nothing.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
