/*
 * Opens the add-city panel the way the world clock page does. WorldClockDialog starts
 * AddCityActivity by intent; the test captures that intent, builds the activity from it, and takes
 * the panel as the dialog of the activity's first fragment. The helpers all read the activity and
 * sheet fields that open() sets, so every test calls open() before searching or clicking. search()
 * types into the SearchView, waits for the adapter count, then measures and lays out the list so
 * row views exist to read and click. Further tests cover the thirty-city limit, a Chinese locale,
 * and the offsets of GridSpacingDecoration across repeated layouts.
 */
package com.oplus.alarmclock.globalclock;

import static app.clock.ui.CityTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.AlarmClock;
import com.oplus.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.clock.ui.CityInfo;
import app.clock.ui.CityTests;
import app.clock.ui.CityUtils;
import app.clock.ui.WorldClockDialog;
import app.ui.decoration.GridSpacingDecoration;

/** The add-city panel as the world clock page opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AddCityActivity activity;
    private Dialog sheet;

    private void open() {
        // isPanelShowing is static, so it is cleared before each opening rather than carrying a
        // value over from an earlier test.
        AddCityActivity.isPanelShowing = false;
        new WorldClockDialog(Robolectric.buildActivity(AlarmClock.class).get(), null, 0, 0).show();
        // Robolectric records the started activity instead of launching it. The intent is taken
        // from that record and its action is checked before the activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCityActivity.ACTION_ADD_WORLD_CLOCK, intent.getAction());
        activity = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
        // Idling runs queued main-thread work, so the fragment list is read only after that work
        // is done.
        shadowOf(Looper.getMainLooper()).idle();
        sheet = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).requireDialog();
        // The list is not filled by the time setup returns. await polls until the adapter reports
        // rows.
        await(() -> count() > 0);
    }

    private RecyclerView list() {
        return sheet.findViewById(R.id.add_city_list);
    }

    /**
     * A list without an adapter counts as 0, so await can poll before the adapter is bound.
     */
    private int count() {
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    /**
     * setQuery with submit false filters as if typed. The method then waits for exactly the
     * expected row count, and lays the list out at an exact 1080x1800 so that child 0 exists for
     * firstName and performClick.
     */
    private void search(String text, int expected) {
        ((SearchView) sheet.findViewById(R.id.add_city_search_bar)).setQuery(text, false);
        await(() -> count() == expected);
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1080, 1800);
    }

    private String firstName() {
        return ((TextView) list().getChildAt(0).findViewById(R.id.add_city_name)).getText().toString();
    }

    @Test
    public void panelListsSearchesAndAddsACity() throws Exception {
        open();
        // More than 100 rows means the full city list is shown before any search.
        assertTrue(count() > 100);
        CityTests.saveShot(sheet.getWindow().getDecorView(), "add_city_panel", 720, 1280);
        // "lon" must narrow the list to exactly one row, otherwise search() keeps waiting inside
        // await.
        search("lon", 1);
        assertEquals("London", firstName());
        list().getChildAt(0).performClick();
        // 308 is the id this test expects the London row to save. The activity then finishes on
        // its own.
        await(() -> CityUtils.hasCityId(app, 308));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMatchShowsTheEmptyState() {
        open();
        search("zzz", 0);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.add_city_empty).getVisibility());
        // A second search after an empty result shows that the empty view is hidden again once
        // rows return.
        search("new y", 1);
        assertEquals("New York", firstName());
        assertEquals(View.GONE, sheet.findViewById(R.id.add_city_empty).getVisibility());
    }

    @Test
    public void atThirtyCitiesTheLimitToastShowsAndNothingIsAdded() {
        List<Integer> thirty = new ArrayList<>();
        // Thirty English-locale cities other than 308 are saved as the city order before the panel
        // opens. London therefore still appears in search, but the list is already at the limit.
        for (CityInfo c : CityUtils.queryCities(app, "locale='en_US' AND city_id<>308", null, "LIMIT 30")) {
            thirty.add(c.getCityId());
        }
        CityUtils.saveCityOrder(app, thirty);
        open();
        search("london", 1);
        list().getChildAt(0).performClick();
        // Idling lets the toast posted by the click be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.add_world_clock_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(CityUtils.hasCityId(app, 308));
        // The count stays at 30, so the rejected click did not replace any saved city either.
        assertEquals(30, CityUtils.getCityCount(app));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseThePanelListsFindsAndAddsACity() {
        // Under zh-rCN the Latin query "tok" still finds exactly one row, shown as Tokyo, and
        // clicking it saves city 168.
        open();
        assertTrue(count() > 100);
        search("tok", 1);
        assertEquals("Tokyo", firstName());
        list().getChildAt(0).performClick();
        await(() -> CityUtils.hasCityId(app, 168));
    }

    @Test
    public void gridSpacingGivesTheSameOffsetsOnEveryLayout() {
        RecyclerView grid = new RecyclerView(app);
        // Three columns and four items: positions 0–2 fill the first row and position 3 starts the
        // second.
        GridLayoutManager layout = new GridLayoutManager(app, 3);
        grid.setLayoutManager(layout);
        grid.addItemDecoration(new GridSpacingDecoration());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 4;
            }

            @Override
            public int getItemViewType(int position) {
                // Every cell reports the same view type, 2.
                return 2;
            }
        };
        grid.setAdapter(adapter);
        // The expected top offset for a first-row cell is the layout_dp_8 dimension in pixels.
        int top = app.getResources().getDimensionPixelSize(R.dimen.layout_dp_8);
        // Two passes, with notifyDataSetChanged between them, check that the offsets are the same
        // on a re-layout and not only on the first layout.
        for (int pass = 0; pass < 2; pass++) {
            adapter.notifyDataSetChanged();
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 300, 600);
            assertEquals(top, layout.getTopDecorationHeight(layout.findViewByPosition(0)));
            // Position 3 sits on the second row and gets no top offset.
            assertEquals(0, layout.getTopDecorationHeight(layout.findViewByPosition(3)));
        }
    }
}
