package alarm.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.weatherservicesdk.service.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmWeatherUtilsTest {
    private final List<Object[]> results = new ArrayList<>();
    private final AlarmWeatherUtils utils = new AlarmWeatherUtils((ok, sound) -> results.add(new Object[]{ok, sound}));
    private final Application app = RuntimeEnvironment.getApplication();

    private void installWeatherService() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.oplus.weather.service";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void weatherAlertTakesTheSoundOfTheServicesWeather() {
        installWeatherService();
        WeatherService.setAnswerDelayMillis(100);
        WeatherService.setLocationWeatherType(26);
        assertTrue(AlarmWeatherUtils.isDynamicWeatherAlert("dynamic_weather_alert"));
        assertTrue(ChannelProvider.getWeatherConfig().isEnabled());

        utils.fetchWeatherType(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        assertTrue(Arrays.asList(AlarmWeatherUtils.snowSounds).contains(results.get(0)[1]));
    }

    @Test
    public void slowServiceFallsBackToDefaultAfter500ms() {
        installWeatherService();
        WeatherService.setAnswerDelayMillis(2000);
        WeatherService.setLocationWeatherType(1);

        utils.fetchWeatherType(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(1, results.size());
        assertArrayEquals(new Object[]{false, "weather_alarm_default.ogg"}, results.get(0));
    }

    @Test
    public void withoutServiceTheOldSettingIsRead() {
        Settings.Secure.putString(app.getContentResolver(), "oplus_weather_info", "x::45::y");
        utils.fetchWeatherType(app);
        assertEquals(true, results.get(0)[0]);
        assertTrue(Arrays.asList(AlarmWeatherUtils.windSounds).contains(results.get(0)[1]));

        Settings.Secure.putString(app.getContentResolver(), "oplus_weather_info", "broken");
        new AlarmWeatherUtils((ok, sound) -> results.add(new Object[]{ok, sound})).fetchWeatherType(app);
        assertArrayEquals(new Object[]{false, "weather_alarm_default.ogg"}, results.get(1));
    }
}
