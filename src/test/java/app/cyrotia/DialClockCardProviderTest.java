/*
 * Calls the dial clock card provider through the ContentResolver, as a card host does, with widget
 * codes of the form "type&id&host". Type 1 returns a "dial_clock" bundle for one city. Type 2
 * returns a "dial_world_clock" bundle whose "dial_list" is a JSON string of cities. A city picked
 * for a card is kept per widget code, and "onDestroy" for that code drops it.
 */
package app.cyrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import alarm.util.PrefUtils;
import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;
import app.clock.ui.DefaultCityConfig;

/** The card host asks for its cards ("type&id&host"): dial clock (own or default city), world clock. */
@RunWith(RobolectricTestRunner.class)
public class DialClockCardProviderTest {
    private static final Uri CARDS = Uri.parse("content://" + DialClockCardProvider.AUTHORITY);
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Every card request goes through the "onResume" method with the widget code as argument; a
     * null result fails the test.
     */
    private Bundle card(String widgetCode) {
        Bundle result = resolver.call(CARDS, "onResume", widgetCode, null);
        assertNotNull(result);
        return result;
    }

    @Test
    public void dialCardShowsTheDefaultCityThenTheCityKeptForIt() {
        CityInfo home = DefaultCityConfig.getCity(context);
        // With no city set for this code, the dial card shows DefaultCityConfig's city and its
        // zone.
        Bundle dial = card("1&5&100").getBundle("dial_clock");
        assertEquals(home.getCityName(), dial.getString("cityName"));
        assertEquals(home.getTimezone(), dial.getString("timeZone"));
        assertTrue(dial.containsKey("theme_color"));

        Bundle pick = new Bundle();
        pick.putString(DialClockCardProvider.EXTRA_CITY_ID, "168");
        resolver.call(CARDS, DialClockCardProvider.METHOD_SET_CITY, "1&5&100", pick);
        dial = card("1&5&100").getBundle("dial_clock");
        assertEquals("Tokyo", dial.getString("cityName"));
        assertEquals("Asia/Tokyo", dial.getString("timeZone"));
        assertEquals(CityUtils.getTimeOffsetString("Asia/Tokyo", ""), dial.getString("timeZoneOffsetTime"));
        // A different id, 6 instead of 5, still gets the default, so the picked city belongs only
        // to the code it was set for.
        assertEquals(home.getCityName(), card("1&6&100").getBundle("dial_clock").getString("cityName"));
        resolver.call(CARDS, "onDestroy", "1&5&100", null);
        // After onDestroy the same code falls back to the default city.
        assertEquals(home.getCityName(), card("1&5&100").getBundle("dial_clock").getString("cityName"));
    }

    @Test
    public void worldClockCardListsTheFirstAddedCities() {
        CityUtils.saveCityOrder(context, Arrays.asList(612, 308, 168, 559, 444));
        // The list follows the saved order and does not hold every saved city, which the absence
        // of "Almaty" shows.
        String list = card("2&1&100").getBundle("dial_world_clock").getString("dial_list");
        assertTrue(list, list.indexOf("New York") < list.indexOf("London"));
        assertTrue(list.contains("\"mTimeZone\":\"Asia/Tokyo\""));
        assertTrue(list.contains("Shanghai") && !list.contains("Almaty"));
    }

    @Test
    public void aCardWhoseCityIsGoneDoesNotThrow() {
        for (String k : new String[]{"id", "name", "timezone"}) {
            // Stores the id, name and zone keys for code 1&9&100, with "&" written as "_", under a
            // value that the test treats as a city that no longer exists.
            PrefUtils.saveString(context, "dial_clock_pref_file_name", "dial_clock_city_" + k + "_1_9_100", "9999");
        }
        assertNull(card("1&9&100").getBundle("dial_clock").getString("cityName"));
        // Setting a city with an empty extras Bundle yields no "dial_clock" bundle.
        assertNull(resolver.call(CARDS, DialClockCardProvider.METHOD_SET_CITY, "1&9&100", new Bundle()).getBundle("dial_clock"));
    }
}
