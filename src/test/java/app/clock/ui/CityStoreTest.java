/*
 * Robolectric tests of the city store. The city list comes from an asset database;
 * DefaultCityInitService adds the default cities on a first run and marks it done in PrefUtils. A
 * city file with missing rows is copied again while the user's added cities and their order are
 * kept. Offset text is built against the device's default time zone.
 */
package app.clock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import alarm.util.AppStateUtils;
import alarm.util.PrefUtils;
import app.alarm.data.CityDatabaseHelper;

/** The city store: the asset behind new_cities, the default cities of a first run, the offset text. */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<Integer> added() {
        // Ids of the added cities in the order getAllCities returns them.
        return CityUtils.getAllCities(context).stream().map(CityInfo::getCityId).collect(Collectors.toList());
    }

    @Test
    public void firstRunCopiesTheCityAssetAndSetsTheDefaultCities() {
        // Lookups work before the first run, while no cities are added yet.
        assertEquals("Europe/London", CityUtils.findCityById(context, "308").getTimezone());
        assertTrue(CityUtils.getAllCities(context).isEmpty());
        assertFalse(PrefUtils.isDefaultCityInited(context));

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(DefaultCityInitService.class, new Intent()).create().handleIntent();

        assertTrue(PrefUtils.isDefaultCityInited(context));
        // The added cities match the default id list in the same order.
        assertEquals(CityUtils.getDefaultCityIds(context), added());
        assertTrue(added().containsAll(Arrays.asList(308, 612, 168)));
        int hidden = AppStateUtils.isDomesticRegion(context) ? 559 : 829; // one of each region pair is hidden
        // The hidden city is marked with flag2=1 only after handleIntent has returned, so the test
        // waits for it.
        CityTests.await(() -> !CityUtils.queryCities(context, "flag2=1 AND city_id=" + hidden, null, null).isEmpty());
        // a second run keeps what the user has
        CityUtils.deleteCities(context, "(612)");
        // Running the default step again does not bring back 612, which was removed after the
        // first run.
        CityUtils.addDefaultCity(context);
        assertFalse(added().contains(612));
    }

    @Test
    public void aDamagedCityFileIsCopiedAgainKeepingTheAddedCities() {
        // The saved order puts 612 before 168.
        CityUtils.saveCityOrder(context, Arrays.asList(612, 168));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(CityDatabaseHelper.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        // Deleting every row of one locale damages the city file on disk.
        db.execSQL("DELETE FROM all_cities WHERE locale='sr_RS_#Latn'");
        db.close();

        CityDatabaseHelper helper = new CityDatabaseHelper(context,
                SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("alarms.db"), null));

        // checkDbFile returns true once it has found the damage and copied the file again.
        assertTrue(helper.checkDbFile());
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT city_id FROM all_cities WHERE flag=1 AND locale='en_US' ORDER BY sort_order", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(612, c.getInt(0));
        }
    }

    @Test
    public void offsetTextCountsHoursAndFractionsFromTheLocalZone() {
        TimeZone saved = TimeZone.getDefault();
        // With UTC as the default zone, each offset equals the zone's own offset: Tokyo +9 and
        // Kolkata +5.5 (five hours thirty minutes); the second argument is put in front, and UTC
        // gives "0 hours" with no sign.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(", +9 hours", CityUtils.getTimeOffsetString("Asia/Tokyo", ", "));
            assertEquals("+5.5 hours", CityUtils.getTimeOffsetString("Asia/Kolkata", ""));
            assertEquals("0 hours", CityUtils.getTimeOffsetLabel("UTC"));
        } finally {
            // Restores the default zone so later tests are not affected.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inFrenchAFirstRunAddsTheDefaultCities() {
        // A French locale gets the same default city ids as other locales.
        Robolectric.buildIntentService(DefaultCityInitService.class, new Intent()).create().handleIntent();
        assertEquals(CityUtils.getDefaultCityIds(context), added());
        assertTrue(added().containsAll(Arrays.asList(308, 612, 168)));
    }
}
