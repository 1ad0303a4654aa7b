/*
 * Opens AlarmCycleActivity with a starting day mask and the holiday switch off, taps day rows by
 * their shown titles, and reads the result set on back press: the mask, the holiday flag and a
 * summary string. Rows are found by title rather than position because their order follows the
 * default locale's first day of the week. The locale is therefore restored after each test.
 */
package com.oplus.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import com.oplus.alarmclock.R;

/** AlarmCycleActivity returns the picked days (Mon 0x01 .. Sun 0x40) and the holiday switch. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCycleActivityTest {
    /**
     * Saved at construction so restoreLocale can undo the switch to FRANCE.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private AlarmCycleActivity open(int days) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmCycleActivity.class)
                .putExtra("day_ring_frequence", days).putExtra("holiday_switch_preference", 0);
        AlarmCycleActivity activity = Robolectric.buildActivity(AlarmCycleActivity.class, intent).setup().get();
        // Idling lets the list lay out its rows, which tap and rowTitle read as child views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(AlarmCycleActivity activity, String day) {
        ListView list = activity.findViewById(R.id.cycle_list);
        // Only rows laid out as children are searched, so a title with no matching row makes tap
        // do nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (day.equals(rowTitle(activity, i))) {
                // Clicking the item with position and id i toggles that day.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    private static String rowTitle(AlarmCycleActivity activity, int row) {
        ListView list = activity.findViewById(R.id.cycle_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.ring_costom_title)).getText().toString();
    }

    @Test
    public void returnsPickedDaysAndHoliday() {
        AlarmCycleActivity activity = open(0);
        tap(activity, "Monday");
        tap(activity, "Friday");
        Switch holiday = activity.findViewById(R.id.holiday_switch);
        holiday.setChecked(true);
        // The activity sets its result on back press, so the result is read only afterwards.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Monday 0x01 plus Friday 0x10 gives 0x11.
        assertEquals(0x01 | 0x10, result.getIntExtra("day_ring_frequence", -1));
        assertEquals(1, result.getIntExtra("holiday_switch_preference", -1));
        assertEquals("Mon, Fri", result.getStringExtra("day_ring_frequence_string_id"));
    }

    @Test
    public void unpickingEveryDayTurnsTheHolidaySwitchOff() {
        // 0x20 is Saturday alone, so tapping Saturday clears the last picked day.
        AlarmCycleActivity activity = open(0x20);
        Switch holiday = activity.findViewById(R.id.holiday_switch);
        holiday.setChecked(true);
        tap(activity, "Saturday");
        // With no day picked, the switch is disabled and the result reports holiday off, even
        // though the switch was checked.
        assertFalse(holiday.isEnabled());
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("day_ring_frequence", -1));
        assertEquals(0, result.getIntExtra("holiday_switch_preference", -1));
        // An empty mask is summarised as "Only once".
        assertEquals("Only once", result.getStringExtra("day_ring_frequence_string_id"));
    }

    @Test
    public void rowsFollowTheLocalesFirstDay() {
        Locale.setDefault(Locale.FRANCE);
        AlarmCycleActivity activity = open(0x40);
        // Under France's Monday-first week, Monday is row 0 and Sunday row 6, while the titles
        // stay the English names.
        assertEquals("Monday", rowTitle(activity, 0));
        assertEquals("Sunday", rowTitle(activity, 6));
        tap(activity, "Tuesday");
        activity.onBackPressed();
        // Tuesday 0x02 added to the starting Sunday 0x40 gives 0x42.
        assertEquals(0x40 | 0x02, shadowOf(activity).getResultIntent().getIntExtra("day_ring_frequence", -1));
    }
}
