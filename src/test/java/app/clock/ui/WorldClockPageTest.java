/*
 * Runs the real main activity under Robolectric over the persisted city store and checks the world
 * clock page at three window sizes. It covers the rows, the header dial, the edit mode with delete
 * and select-all, drag reordering, and the lifetime of the dial timer. Before each test, a fixed
 * default zone and three saved city ids are set up. Each test then opens the activity and uses
 * waitFor until the page fragment holds all three cities, because the store loads them off the
 * main thread. Helpers read rows from the RecyclerView's attached children and compare them with
 * CityUtils' stored order, so both the view and the store are checked.
 */
package app.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.view.GlobalDigitalClock;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaHour;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import alarm.util.DeviceUtils;
import alarm.util.PrefUtils;
import app.cyrotia.CyroTiaViewModel;
import app.worldclock.citylist.CityListAdapter;

/**
 * The world clock page as AlarmClock shows it, over the real city store: the added cities with their
 * time and day/offset, the dial switch, edit mode with delete, and drag reorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class WorldClockPageTest {
    // London, and two other cities of the shipped city database
    private static final List<Integer> CITY_IDS = Arrays.asList(308, 612, 168);
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before addCities replaces the default, so
     * restoreZone can put back the zone the JVM had; JUnit builds a fresh instance for every test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * Set by openPage or openStylePage; tests that tear the activity down and open it again
     * replace it.
     */
    private ActivityController<AlarmClock> controller;

    @Before
    public void addCities() {
        // A fixed local zone makes the offset and day descriptions deterministic; tests that
        // switch zones later rely on restoreZone to undo it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // openPage waits for exactly CITY_IDS.size() cities, so the default-city setup is marked
        // done before the three ids are stored as the whole list.
        PrefUtils.markDefaultCityInited(context);
        CityUtils.saveCityOrder(context, CITY_IDS);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private WorldClockFragment openPage() {
        controller = Robolectric.buildActivity(AlarmClock.class).setup();
        // Both halves are needed: page() stays null until the fragment has a view, and the count
        // lags behind because cities arrive from a background load.
        waitFor(() -> page() != null && page().getCityCount() == CITY_IDS.size());
        return page();
    }

    /**
     * Skips fragments without a view, which are not yet created or already destroyed; returns null
     * when the page is not there yet, which waitFor treats as "keep waiting".
     */
    private WorldClockFragment page() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WorldClockFragment && f.getView() != null) {
                return (WorldClockFragment) f;
            }
        }
        return null;
    }

    /** Runs the main looper and the store's background tasks until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round advances the main looper by 50 ms of virtual time and sleeps 10 ms of real
        // time so background threads can progress; the final idle runs whatever was posted when
        // the condition turned true, and 10 seconds without success fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so this sees the rows laid out on screen; a child
        // without the name view is skipped rather than failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.global_city_cityname);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // Returns names in the store's saved order, which is the order the page and the drag test
        // compare against.
        for (CityInfo city : CityUtils.getAllCities(context)) {
            names.add(city.getCityName());
        }
        return names;
    }

    private static String timeIn(Context context, String zone) {
        // Builds the text a row's clock should show: "HH:mm" in 24-hour mode, otherwise "h:mm"
        // plus the AM/PM marker, e.g. 15:05 gives "3:05 PM"; trim drops the trailing space left in
        // 24-hour mode.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        boolean is24 = DateFormat.is24HourFormat(context);
        return (DateFormat.format(is24 ? "HH:mm" : "h:mm", c) + " " + (is24 ? "" : DateFormat.format("a", c))).trim();
    }

    @Test
    public void pageListsTheAddedCitiesWithTheirTimeAndOffset() {
        WorldClockFragment page = openPage();
        RecyclerView list = page.getRecyclerView();
        assertEquals(storedNames(), rowNames(list));
        // getChildAt(i) assumes all three rows are attached, which holds at the 360x760dp
        // configuration.
        for (int i = 0; i < CITY_IDS.size(); i++) {
            View row = list.getChildAt(i);
            CityInfo city = CityUtils.getAllCities(context).get(i);
            GlobalDigitalClock clock = row.findViewById(R.id.global_addcity_time);
            assertEquals(city.getTimezone(), clock.getTimeZoneID());
            assertEquals(timeIn(context, city.getTimezone()), clock.getTimeText());
            TextView offset = row.findViewById(R.id.global_city_date_offset);
            assertEquals(CityUtils.getTimeOffsetDescription(city.getTimezone()), offset.getText().toString());
        }
        // the dial's message line names the local date; after its opening sweep the hands show the local time
        TextView msg = controller.get().findViewById(R.id.dial_msg_tv);
        // Only the day-of-month digits are checked, e.g. "7", so any wording around the date
        // passes.
        assertTrue(msg.getText().toString().contains(DateFormat.format("d", Calendar.getInstance())));
        // Two seconds of virtual time lets the hands' opening sweep finish before the angle is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Calendar now = Calendar.getInstance();
        AlarmCyroTiaHour hour = controller.get().findViewById(R.id.cyro_tia_hour);
        // The hour hand turns 30 degrees per hour on a 12-hour dial plus 0.5 degrees per minute,
        // e.g. 15:40 gives 3*30 + 40*0.5 = 110; the 0.6 tolerance absorbs one minute passing
        // between reading the hand and reading the clock.
        assertEquals((now.get(Calendar.HOUR_OF_DAY) % 12) * 30 + now.get(Calendar.MINUTE) * 0.5f, hour.getAngle(), 0.6f);

        // the add-city button opens the add-city panel
        controller.get().findViewById(R.id.button).performClick();
        // The click starts its activity by intent action, which the shadow application records and
        // returns here.
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.oplus.alarmclock.ADD_WORLD_CLOCK", started.getAction());

        // scrolling the list up collapses the header dial
        View analog = controller.get().findViewById(R.id.cyro_tia_rl);
        // The dial starts fully expanded, at scale exactly 1.
        assertEquals(1f, analog.getScaleX(), 0f);
        // Half a row down shrinks the dial; scrolling back a full row, more than was scrolled,
        // stops at the top, where the scale must be 1 again.
        list.scrollBy(0, list.getChildAt(0).getHeight() / 2);
        ShadowLooper.idleMainLooper();
        assertTrue(analog.getScaleX() < 1f);
        list.scrollBy(0, -list.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        assertEquals(1f, analog.getScaleX(), 0f);
        // let go slightly collapsed while scrolling up, the dial springs back to expanded
        list.scrollBy(0, 20);
        list.smoothScrollBy(0, -5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, analog.getScaleX(), 0f);

        // each minute's tick sets every row's clock to its city's zone again
        GlobalDigitalClock first = list.getChildAt(0).findViewById(R.id.global_addcity_time);
        // Puts a wrong zone on the first row's clock so that only the tick handler can bring back
        // the city's own zone.
        first.setTimeZoneID("Pacific/Kiritimati");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> "Europe/London".equals(((GlobalDigitalClock) list.getChildAt(0)
                .findViewById(R.id.global_addcity_time)).getTimeZoneID()));

        // a time-zone change reaches the rows: London is now eight hours behind instead of nine
        String before = ((TextView) list.getChildAt(0).findViewById(R.id.global_city_date_offset)).getText().toString();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        waitFor(() -> !before.equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.global_city_date_offset)).getText().toString()));
        // After the refresh the text must equal the description computed against the new default
        // zone.
        assertEquals(CityUtils.getTimeOffsetDescription("Europe/London"),
                ((TextView) list.getChildAt(0).findViewById(R.id.global_city_date_offset)).getText().toString());
    }

    private WorldClockBaseFragment2<?> openStylePage() {
        controller = Robolectric.buildActivity(AlarmClock.class).setup();
        // A one-element array lets the lambda hand the found fragment back, since captured locals
        // must be effectively final. Unlike page(), this does not require a view and accepts any
        // WorldClockBaseFragment2 subclass, so the window size decides which one is found.
        WorldClockBaseFragment2<?>[] page = new WorldClockBaseFragment2<?>[1];
        waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof WorldClockBaseFragment2 && ((WorldClockBaseFragment2<?>) f).getCityCount() == 3) {
                    page[0] = (WorldClockBaseFragment2<?>) f;
                }
            }
            return page[0] != null;
        });
        // Whatever page the window picked must show the stored cities in stored order.
        assertEquals(storedNames(), rowNames(page[0].getRecyclerView()));
        return page[0];
    }

    @Test
    @Config(qualifiers = "w300dp-h500dp")
    public void aSplitScreenWindowShowsTheSplitPage() {
        WorldClockBaseFragment2<?> page = openStylePage();
        // The 300x500dp window selects the split page, whose date line is dial_word_msg_tv rather
        // than dial_msg_tv.
        assertTrue(page instanceof WorldClockFragment2);
        TextView msg = controller.get().findViewById(R.id.dial_word_msg_tv);
        assertTrue(msg.getText().toString().contains(DateFormat.format("d", Calendar.getInstance())));
    }

    @Test
    @Config(qualifiers = "sw540dp-w540dp-h900dp")
    public void aMidSizeWindowShowsTheMidPageAndItsDialSwitches() {
        WorldClockBaseFragment2<?> page = openStylePage();
        assertTrue(page instanceof WorldClockMidFragment);
        // One second lets the dial switch finish; the switch is persisted as the is_text_model
        // flag in the alarm_dial_clock preferences.
        controller.get().findViewById(R.id.click_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PrefUtils.getBooleanPref(context, "alarm_dial_clock", "is_text_model", false));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aTabletShowsTheLargePageAndItsDialSwitches() {
        WorldClockBaseFragment2<?> page = openStylePage();
        // The 1280x800dp landscape tablet window selects the large page, whose dial is switched
        // through dial_clock_big_cl.
        assertTrue(page instanceof WorldClockLargeView);
        controller.get().findViewById(R.id.dial_clock_big_cl).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PrefUtils.getBooleanPref(context, "alarm_dial_clock", "is_text_model", false));
    }

    @Test
    public void aZoneADayAheadOrBehindIsMarked() {
        // Kiritimati is UTC+14 and Pago Pago UTC-11: one is always a calendar day ahead of the other
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        assertTrue(CityUtils.getTimeOffsetDescription("Pacific/Kiritimati").startsWith("Tomorrow"));
        // A zone compared with itself is always on the same day.
        assertTrue(CityUtils.getTimeOffsetDescription("Pacific/Pago_Pago").startsWith("Today"));
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        assertTrue(CityUtils.getTimeOffsetDescription("Pacific/Pago_Pago").startsWith("Yesterday"));
    }

    @Test
    public void aDraggedRowShiftsTheOthersAndAnOutOfRangeMoveIsIgnored() {
        // Built without a RecyclerView, so moves are observed through the adapter's own list and
        // its move notifications.
        CityListAdapter adapter = new CityListAdapter(context, null, DeviceUtils.LayoutStyle.NORMAL);
        List<CityInfo> cities = new ArrayList<>();
        for (String name : Arrays.asList("A", "B", "C", "D")) {
            CityInfo city = new CityInfo();
            city.setCityName(name);
            cities.add(city);
        }
        adapter.setCities(cities);
        // the list shown follows the moves the adapter reports
        List<String> shown = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        // Mirrors each reported move the same way a list shift works, remove at from then insert
        // at to, so shown only matches the adapter when its notifications describe its data
        // change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                shown.add(to, shown.remove(from));
            }
        });
        // List mode shifts the rows between: A goes to index 2 and B, C move up, [A, B, C, D]
        // becomes [B, C, A, D].
        adapter.onItemMove(0, 2, true);
        assertEquals("[B, C, A, D]", names(adapter));
        // Moving index 3 to 1 pulls D up and pushes C, A down: [B, C, A, D] becomes [B, D, C, A].
        adapter.onItemMove(3, 1, true);
        assertEquals("[B, D, C, A]", names(adapter));
        // a grid swaps the two cells
        adapter.onItemMove(0, 3, false);
        assertEquals("[A, D, C, B]", names(adapter));
        assertEquals(names(adapter), shown.toString());
        // Index 4 is past the last index 3, so the list stays unchanged.
        adapter.onItemMove(1, 4, true);
        assertEquals("[A, D, C, B]", names(adapter));
    }

    @Test
    public void rowsOfAnAdapterMadeWithoutAContextTakeTouches() {
        // Null context; the test has no assertion and passes if creating the row and dispatching a
        // tap to it do not throw.
        CityListAdapter adapter = new CityListAdapter(null, null, DeviceUtils.LayoutStyle.NORMAL);
        View row = adapter.onCreateViewHolder(new FrameLayout(context), 0).itemView;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Formats names like List.toString, e.g. "[A, B, C, D]", for one-line comparisons.
     */
    private static String names(CityListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (CityInfo city : adapter.getCities()) {
            names.add(city.getCityName());
        }
        return names.toString();
    }

    @Test
    public void aTapOnTheDialSwitchesToTheDigitalClockAndItIsRemembered() {
        openPage();
        AlarmClock clock = controller.get();
        View analog = clock.findViewById(R.id.cyro_tia_rl);
        View digital = clock.findViewById(R.id.dial_word_time_tv);
        // The preference starts false, so the page opens with the analog dial shown and the
        // digital clock hidden.
        assertEquals(View.VISIBLE, analog.getVisibility());
        assertEquals(View.INVISIBLE, digital.getVisibility());

        clock.findViewById(R.id.click_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(PrefUtils.getBooleanPref(context, "alarm_dial_clock", "is_text_model", false));
        assertEquals(View.VISIBLE, digital.getVisibility());
        assertEquals(View.INVISIBLE, analog.getVisibility());
        // the digital clock shows the local hour
        String talk = ((AlarmCyroTiaTextView) digital).getTalkBackMsg();
        // The minutes "mm" are checked instead of the hour because they appear in either 12- or
        // 24-hour text.
        assertTrue(talk, talk.contains(DateFormat.format("mm", Calendar.getInstance())));

        // the next start opens in the digital mode
        controller.pause().stop().destroy();
        openPage();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.dial_word_time_tv).getVisibility());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.cyro_tia_rl).getVisibility());
    }

    @Test
    public void longPressThenDeleteRemovesTheSelectedCitiesFromTheStore() {
        WorldClockFragment page = openPage();
        List<String> names = storedNames();
        // The long-pressed row enters edit mode already ticked, which is why one more tap on the
        // second row gives "2/3".
        page.getRecyclerView().getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isEditMode());
        RecyclerView edit = page.getEditRecyclerView();
        assertEquals(View.VISIBLE, edit.getVisibility());
        // the second row is ticked by a tap
        edit.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2/3", page.getSelectedSummary());

        // the delete item of the host's edit bar
        assertTrue(controller.get().findViewById(R.id.navigation_delete).performClick());
        // Deletion reaches the store asynchronously; the count of one also proves the page
        // reloaded.
        waitFor(() -> page.getCityCount() == 1);

        // Rows 0 and 1 were ticked, so only the third city remains, both in the store and on
        // screen.
        assertEquals(Arrays.asList(names.get(2)), storedNames());
        assertFalse(page.isEditMode());
        assertEquals(Arrays.asList(names.get(2)), rowNames(page.getRecyclerView()));
    }

    @Test
    public void selectAllTogglesAndBackLeavesEditMode() {
        WorldClockFragment page = openPage();
        page.getRecyclerView().getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        // the pager is off while editing, on again after
        assertFalse(controller.get().viewPager.isEnabled());
        // The first call selects all three even though one row is already ticked; the second call
        // clears every tick.
        page.selectAll();
        assertEquals("3/3", page.getSelectedSummary());
        page.selectAll();
        assertEquals("0/3", page.getSelectedSummary());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.get().onBackPressed();
        assertFalse(page.isEditMode());
        // Once edit mode is over the page has nothing left to handle, so a further back press is
        // not consumed.
        assertFalse(page.handleBackPress());
        assertTrue(controller.get().viewPager.isEnabled());
    }

    /**
     * Counts live threads named "dial_clock_timer_task" across the JVM, where earlier tests may
     * have left some, so the test compares counts relative to a baseline.
     */
    private static int dialTimerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "dial_clock_timer_task".equals(t.getName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void pausingThePageStopsTheDialTimerAndResumingStartsItAgain() {
        CyroTiaViewModel.INSTANCE.deleteObservers(); // the dials of earlier tests' pages
        openPage();
        // Exactly one observer after opening: the dial of this page.
        assertEquals(1, CyroTiaViewModel.INSTANCE.countObservers());
        int threads = dialTimerThreads();
        // Pausing removes the dial's observer at once, but the timer thread ends on its own, so
        // the drop to one fewer thread is awaited.
        controller.pause();
        assertEquals(0, CyroTiaViewModel.INSTANCE.countObservers());
        // the timer's thread ends
        waitFor(() -> dialTimerThreads() == threads - 1);
        // Resuming registers the observer and starts a timer thread again, bringing the thread
        // count back to the baseline without waiting.
        controller.resume();
        assertEquals(1, CyroTiaViewModel.INSTANCE.countObservers());
        assertEquals(threads, dialTimerThreads());
    }

    @Test
    @Config(qualifiers = "sw540dp-w540dp-h900dp")
    public void leavingEditModeInHoverKeepsTheDialTimesNormalMargin() {
        WorldClockMidFragment page = (WorldClockMidFragment) openStylePage();
        // hoverState on the activity is set before handleHover so the page sees the same state the
        // activity reports; it is reset to 0 before hover is left.
        controller.get().hoverState = 1;
        View time = controller.get().findViewById(R.id.dial_word_time_tv);
        // The margin without hover is recorded first, since hover moves the digital time.
        int normal = ((ViewGroup.MarginLayoutParams) time.getLayoutParams()).topMargin;
        page.handleHover(true);
        page.getRecyclerView().getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Edit mode is entered and left while hovering; after hover ends the margin must equal the
        // one recorded before.
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(page.isEditMode());
        controller.get().hoverState = 0;
        page.handleHover(false);
        assertEquals(normal, ((ViewGroup.MarginLayoutParams) time.getLayoutParams()).topMargin);
    }

    @Test
    public void draggingARowToTheEndSavesTheNewOrder() {
        WorldClockFragment page = openPage();
        List<String> names = storedNames();
        page.getRecyclerView().getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        RecyclerView edit = page.getEditRecyclerView();
        View row = edit.getChildAt(0);
        View handle = row.findViewById(R.id.drag_image);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] rv = new int[2];
        edit.getLocationInWindow(rv);
        // Converts the drag handle's centre to the RecyclerView's coordinates: window position of
        // the handle minus that of the list, plus half the handle's size.
        float x = at[0] - rv[0] + handle.getWidth() / 2f;
        float y = at[1] - rv[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 10 px below the third row's bottom, so the dragged first row must pass both other rows.
        float end = edit.getChildAt(2).getBottom() + 10;
        // Moves in quarter-row steps, e.g. 25 px for a 100 px row, idling 20 ms after each so the
        // drag handling sees gradual motion and reorders as each row is crossed.
        for (float yy = y; yy <= end; yy += row.getHeight() / 4f) {
            edit.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, yy, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        edit.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // The first city dragged to the end leaves the other two moved up by one.
        List<String> expected = Arrays.asList(names.get(1), names.get(2), names.get(0));
        waitFor(() -> expected.equals(storedNames()));

        // the new order stays after the page is opened again
        controller.pause().stop().destroy();
        assertEquals(expected, rowNames(openPage().getRecyclerView()));
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h760dp-xhdpi")
    public void inFrenchThePageShowsTheCities() {
        // Under a French locale the rows must still show these three names.
        assertEquals(Arrays.asList("London", "New York", "Tokyo"), rowNames(openPage().getRecyclerView()));
    }
}
