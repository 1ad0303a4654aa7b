package com.oplus.alarmclock.globalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.alarm.data.AlarmContract;
import app.clock.ui.CityUtils;
import app.clock.ui.WorldClockDialog;

/** The add-city panel as the world clock page and the widget open it: list, search, add, limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AddCityActivity activity;
    private Dialog sheet;

    @Before
    public void setUp() {
        AddCityActivity.isPanelShowing = false;
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void open() {
        // as the world clock page opens it
        AddCityActivity.isPanelShowing = false;
        new WorldClockDialog(Robolectric.buildActivity(com.oplus.alarmclock.AlarmClock.class).get(), null, 0, 0).show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCityActivity.ACTION_ADD_WORLD_CLOCK, intent.getAction());
        activity = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sheet = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).requireDialog();
        await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return sheet.findViewById(R.id.add_city_list);
    }

    private List<String> shownNames() {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.add_city_name)).getText().toString());
        }
        return names;
    }

    private void search(String text) {
        ((SearchView) sheet.findViewById(R.id.add_city_search_bar)).setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelListsSearchesAndAddsACity() throws Exception {
        open();
        assertTrue(list().getAdapter().getItemCount() > 100);
        saveShot();

        search("lon");
        await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("London", shownNames().get(0));

        list().getChildAt(0).performClick();
        await(() -> CityUtils.hasCityId(app, 308));
        assertTrue(activity.isFinishing());
        assertFalse(AddCityActivity.isPanelShowing && !activity.isFinishing());
    }

    @Test
    public void noMatchShowsTheEmptyState() {
        open();
        search("zzz");
        await(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.add_city_empty).getVisibility());
        search("Tok");
        await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, sheet.findViewById(R.id.add_city_empty).getVisibility());
    }

    @Test
    public void atThirtyCitiesTheLimitToastShowsAndNothingIsAdded() {
        List<Integer> thirty = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(AlarmContract.NewCitiesColumns.newCitiesUri,
                new String[]{"city_id"}, "locale=? AND city_id<>?", new String[]{"en_US", "308"}, "city_id LIMIT 30")) {
            while (c.moveToNext()) {
                thirty.add(c.getInt(0));
            }
        }
        CityUtils.saveCityOrder(app, thirty);
        open();
        search("london");
        await(() -> list().getAdapter().getItemCount() == 1);
        shownNames();
        list().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.add_world_clock_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(CityUtils.hasCityId(app, 308));
        assertEquals(30, CityUtils.getCityCount(app));
    }

    private void saveShot() throws Exception {
        View root = sheet.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "add_city_panel.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
