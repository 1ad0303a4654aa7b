/*
 * Robolectric tests of how a weather alarm chooses its sound. AlarmWeatherUtils reports each
 * answer through a callback of (ok, sound), collected here in results in arrival order. With the
 * weather service package installed it asks WeatherService, whose answer delay and weather type
 * the tests set; if no answer arrives within 500 ms it reports false with
 * weather_alarm_default.ogg. Without the package it reads the oplus_weather_info secure setting
 * instead. The first test runs the whole path from a saved alarm to the MediaPlayer's data source.
 */
package alarm.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.alarmclock.alert.AlarmTestSupport;
import com.oplus.weatherservicesdk.service.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.alarm.data.AlarmContract;

@RunWith(RobolectricTestRunner.class)
public class AlarmWeatherUtilsTest {
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Each callback call appends one pair, so the index in results tells which fetch answered.
     */
    private final AlarmWeatherUtils utils = new AlarmWeatherUtils((ok, sound) -> results.add(new Object[]{ok, sound}));
    private final Application app = RuntimeEnvironment.getApplication();

    private void installWeatherService() {
        PackageInfo info = new PackageInfo();
        // Installing a package under this name is what makes the weather service count as present.
        info.packageName = "com.oplus.weather.service";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void weatherAlarmRingsWithTheSoundOfTheServicesWeather() throws Exception {
        AlarmTestSupport s = new AlarmTestSupport();
        installWeatherService();
        WeatherService.setAnswerDelayMillis(0);
        WeatherService.setLocationWeatherType(26);
        List<DataSource> snow = new ArrayList<>();
        // For each snow sound an empty file is made under files/weather and given 60 s of media
        // info, so ShadowMediaPlayer can prepare it; the assertion below requires the played
        // source to be one of these.
        for (String name : AlarmWeatherUtils.snowSounds) {
            File f = new File(new File(app.getFilesDir(), "weather"), name);
            f.getParentFile().mkdirs();
            f.createNewFile();
            snow.add(DataSource.toDataSource(app, Uri.fromFile(f)));
            ShadowMediaPlayer.addMediaInfo(snow.get(snow.size() - 1), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        long id = s.saveAlarm(1, 0, "Weather");
        ContentValues v = new ContentValues();
        // The alert value dynamic_weather_alert makes the alarm a weather alarm; onAlarmChanged
        // then reschedules it with that alert.
        v.put("alert", "dynamic_weather_alert");
        app.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.alarmUri, id), v, null, null);
        AlarmStateManager.onAlarmChanged(app, id);

        s.fireNextAlarm();
        // Reads the private MediaPlayer field of the playing player to check its data source.
        MediaPlayer player = ReflectionHelpers.getField(AlarmTestSupport.player(), "mMediaPlayer");
        assertTrue(snow.contains(shadowOf(player).getDataSource()));
        s.tearDown();
    }

    @Test
    public void slowServiceFallsBackToDefaultAfter500ms() {
        installWeatherService();
        WeatherService.setAnswerDelayMillis(2000);
        WeatherService.setLocationWeatherType(1);

        utils.fetchWeatherType(app);
        // At 499 ms nothing is reported yet; after 2000 ms more exactly one result exists, the 500
        // ms fallback, and the late service answer adds no second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(1, results.size());
        assertArrayEquals(new Object[]{false, "weather_alarm_default.ogg"}, results.get(0));
    }

    @Test
    public void withoutServiceTheOldSettingIsRead() {
        // A value split by "::" is read as a weather answer: ok is true and the sound is one of
        // windSounds.
        Settings.Secure.putString(app.getContentResolver(), "oplus_weather_info", "x::45::y");
        utils.fetchWeatherType(app);
        assertEquals(true, results.get(0)[0]);
        assertTrue(Arrays.asList(AlarmWeatherUtils.windSounds).contains(results.get(0)[1]));

        Settings.Secure.putString(app.getContentResolver(), "oplus_weather_info", "broken");
        // A fresh instance writing to the same results list, so its answer is at index 1; "broken"
        // gives false and the default sound.
        new AlarmWeatherUtils((ok, sound) -> results.add(new Object[]{ok, sound})).fetchWeatherType(app);
        assertArrayEquals(new Object[]{false, "weather_alarm_default.ogg"}, results.get(1));
    }
}
