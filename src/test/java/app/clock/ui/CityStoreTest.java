package app.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oplus.alarmclock.globalclock.DefaultCityInitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import alarm.util.PrefUtils;
import app.alarm.data.CityDatabaseHelper;

/** The city store: the asset behind new_cities, the default cities of a first run, the offset text. */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Integer> ids(List<CityInfo> cities) {
        List<Integer> ids = new ArrayList<>();
        for (CityInfo c : cities) {
            ids.add(c.getCityId());
        }
        return ids;
    }

    @Test
    public void firstRunCopiesTheCityAssetAndSetsTheDefaultCities() {
        CityInfo london = CityUtils.findCityById(context, "308");
        assertEquals("London", london.getCityName());
        assertEquals("Europe/London", london.getTimezone());
        assertTrue(CityUtils.getAllCities(context).isEmpty());
        assertFalse(PrefUtils.isDefaultCityInited(context));

        // AlarmInitReceiver starts this service at boot until the default cities are set
        Robolectric.buildIntentService(DefaultCityInitService.class, new Intent()).create().handleIntent();

        assertTrue(PrefUtils.isDefaultCityInited(context));
        List<Integer> added = ids(CityUtils.getAllCities(context));
        assertEquals(CityUtils.getDefaultCityIds(context), added);
        assertTrue(added.containsAll(Arrays.asList(308, 612, 168)));
        // a second run keeps what the user has
        CityUtils.deleteCities(context, "(612)");
        CityUtils.addDefaultCity(context);
        assertFalse(ids(CityUtils.getAllCities(context)).contains(612));
    }

    @Test
    public void aDamagedCityFileIsCopiedAgainKeepingTheAddedCities() {
        CityUtils.saveCityOrder(context, Arrays.asList(612, 168));
        String alarms = context.getDatabasePath("alarms.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(CityDatabaseHelper.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM all_cities WHERE locale='sr_RS_#Latn'");
        db.close();

        CityDatabaseHelper helper = new CityDatabaseHelper(context,
                SQLiteDatabase.openDatabase(alarms, null, SQLiteDatabase.OPEN_READWRITE));

        assertTrue(helper.checkDbFile());
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT city_id FROM all_cities WHERE flag=1 AND locale='en_US' ORDER BY sort_order", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(612, c.getInt(0));
        }
        assertNull(CityUtils.findCityById(context, "99999"));
    }

    @Test
    public void offsetTextCountsHoursAndFractionsFromTheLocalZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(", +9 hours", CityUtils.getTimeOffsetString("Asia/Tokyo", ", "));
            assertEquals("+5.5 hours", CityUtils.getTimeOffsetString("Asia/Kolkata", ""));
            assertEquals("", CityUtils.getTimeOffsetString("UTC", ""));
            assertEquals("0 hours", CityUtils.getTimeOffsetLabel("UTC"));
            assertEquals("en_US", CityUtils.toCityLocale(java.util.Locale.UK));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
