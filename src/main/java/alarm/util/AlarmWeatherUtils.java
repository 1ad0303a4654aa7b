/*
 * Picks a weather-matched alarm sound and hands it to a WeatherCallback at most once per request.
 * fetchWeatherType chooses between a service request (requestNewWeather), used when the weather
 * service is present, and a synchronous parse of a secure setting (readOldWeather). Both paths end
 * in reportResult. requestNewWeather also posts this object as a 500 ms timeout Runnable, so run()
 * delivers a default sound if no result arrives first. The shared responded flag makes the first
 * of reportResult or run() the only delivery, and reportResult cancels the pending timeout. The
 * sound is either a file name from the arrays below or a value from ChannelProvider, depending on
 * AlarmActionDispatcher.useSoundFileNames().
 */
package alarm.util;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.servicesdk.WeatherRequest;
import com.oplus.weatherservicesdk.BaseCallBack;
import com.oplus.weatherservicesdk.Utils.WeatherServiceVersionUtils;
import com.oplus.weatherservicesdk.model.SecureSettingsData;
import com.oplus.weatherservicesdk.service.WeatherBaseDataTask;

import java.util.Arrays;
import java.util.Random;

import log.Logger;

public class AlarmWeatherUtils implements Runnable {
    /**
     * Each sound array is a pool that randomSound draws one entry from with equal chance;
     * pickSoundByType decides which pool a weather code uses.
     */
    public static final String[] cloudSounds = {
            "weather_alarm_cloud.ogg",
            "weather_alarm_cloud2.ogg",
            "weather_alarm_cloud3.ogg",
            "weather_alarm_cloud4.ogg"
    };
    public static final String[] hazeSounds = {
            "weather_alarm_haze.ogg",
            "weather_alarm_haze2.ogg"
    };
    /**
     * Read once when the class is initialized and not recomputed afterwards; run() delivers it on
     * timeout when file names are not in use.
     */
    public static final int defaultSoundId = ChannelProvider.Companion.getInstance().getDefaultWeatherSound();
    public static final String[] rainSounds = {
            "weather_alarm_rain.ogg",
            "weather_alarm_rain2.ogg"
    };
    public static final String[] snowSounds = {
            "weather_alarm_snow.ogg",
            "weather_alarm_snow2.ogg"
    };
    public static final String[] sunSounds = {
            "weather_alarm_sun.ogg",
            "weather_alarm_sun2.ogg",
            "weather_alarm_sun3.ogg",
            "weather_alarm_sun4.ogg"
    };
    public static final String[] thunderstormSounds = {
            "weather_alarm_thunderstorm.ogg",
            "weather_alarm_thunderstorm2.ogg",
            "weather_alarm_thunderstorm3.ogg"
    };
    public static final String[] windSounds = {
            "weather_alarm_wind.ogg",
            "weather_alarm_wind2.ogg"
    };
    /**
     * reportResult and run() both check and set this flag so the callback fires at most once.
     * requestNewWeather resets it to false; readOldWeather does not.
     */
    public boolean responded = false;
    /**
     * While null, results are still consumed (responded flips) but nothing is delivered.
     */
    public WeatherCallback callback = null;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the timeout run()
     * executes on that thread.
     */
    public Handler handler = new Handler();

    public interface WeatherCallback {
        /**
         * success is false on failure or timeout. sound is a String file name or whatever
         * ChannelProvider returns, which is why it is typed Object.
         */
        void onResult(boolean success, Object sound);
    }

    public AlarmWeatherUtils(WeatherCallback weatherCallback) {
        this.callback = weatherCallback;
    }

    /**
     * The constant comes first in equals, so a null ring returns false instead of throwing.
     */
    public static boolean isDynamicWeatherAlert(String ring) {
        return "dynamic_weather_alert".equals(ring);
    }

    public final void requestNewWeather(Context context) {
        Logger.debug("AlarmWeatherUtils", "get weather new");
        try {
            this.responded = false;
            // Posting the timeout before starting the request means a service that never calls
            // back still yields a result after 500 ms; a reply that arrives first removes it in
            // reportResult.
            this.handler.postDelayed(this, 500L);
            // The request ID is the current time in milliseconds as a string, and no params are
            // sent.
            new WeatherBaseDataTask(SecureSettingsData.class, context, new WeatherRequest().setRequestID(String.valueOf(System.currentTimeMillis())).setCallMethodName("getLocationSecureSettingsData").setPackageName("com.coloros.alarmclock").setParams(null), new BaseCallBack<SecureSettingsData>() {
                @Override
                public void onSuccess(SecureSettingsData data) {
                    Logger.debug("AlarmWeatherUtils", "new weather onSuccess " + data);
                    if (data == null) {
                        // A null payload counts as failure with type -1, which pickSoundByType
                        // maps to the fixed default file.
                        reportResult(false, true, -1);
                    } else {
                        reportResult(true, true, data.weatherType);
                    }
                }

                @Override
                public void onFail(String message) {
                    Logger.warn("AlarmWeatherUtils", "new weather onFail:" + message);
                    reportResult(false, true, -1);
                }
            }).startServiceRequest();
        } catch (Exception e) {
            Logger.warn("AlarmWeatherUtils", "new weather Exception:" + e);
            // An exception while building or starting the request is reported as failure, and
            // reportResult then removes the timeout posted above.
            reportResult(false, true, -1);
        }
    }

    /**
     * Synchronous path: no timeout is posted and responded is not reset, so it delivers only if
     * this instance has not delivered before.
     */
    public final void readOldWeather(Context context) {
        int weatherType = -1;
        String weatherInfo = Settings.Secure.getString(context.getContentResolver(), "oplus_weather_info");
        if (TextUtils.isEmpty(weatherInfo)) {
            // The second key is read only when the first is missing or empty.
            weatherInfo = Settings.Secure.getString(context.getContentResolver(), "oppo_weather_info");
        }
        Logger.debug("AlarmWeatherUtils", "old weatherInfo: " + weatherInfo);
        if (!TextUtils.isEmpty(weatherInfo)) {
            String[] fields = weatherInfo.split("::");
            // At least three '::'-separated fields are required even though only the second is
            // read. For example, "x::12::y" yields 12, while "x::12" stays at -1.
            if (fields.length > 2) {
                String typeText = fields[1];
                if (!TextUtils.isEmpty(typeText)) {
                    try {
                        String trimmed = typeText.trim();
                        Logger.debug("AlarmWeatherUtils", "old weather type str: " + trimmed);
                        weatherType = Integer.parseInt(trimmed);
                    } catch (NumberFormatException e) {
                        Logger.debug("AlarmWeatherUtils", "old weather type cast exception");
                    }
                }
            }
        }
        // success requires a parsed type other than -1, so a stored "-1" also counts as failure.
        reportResult(weatherType != -1, false, weatherType);
    }

    /**
     * Groups codes by the switch: 1–7 and 11–21 map to rainSounds, 8–10 and 22–25 to
     * thunderstormSounds, 26–37 to snowSounds, 38–44 and 50–53 to hazeSounds, 45–49 to windSounds,
     * 54, 55, 60 and 61 to sunSounds, and 56–59 and 62–67 to cloudSounds. Any other code,
     * including the -1 failure value, gets the fixed default file.
     */
    public final String pickSoundByType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return randomSound(rainSounds);
            case 8:
            case 9:
            case 10:
            case 22:
            case 23:
            case 24:
            case 25:
                return randomSound(thunderstormSounds);
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                return randomSound(snowSounds);
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 50:
            case 51:
            case 52:
            case 53:
                return randomSound(hazeSounds);
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return randomSound(windSounds);
            case 54:
            case 55:
            case 60:
            case 61:
                return randomSound(sunSounds);
            case 56:
            case 57:
            case 58:
            case 59:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                return randomSound(cloudSounds);
            default:
                return "weather_alarm_default.ogg";
        }
    }

    public void fetchWeatherType(Context context) {
        if (!WeatherServiceVersionUtils.isCommonWeatherServiceExist(context)) {
            readOldWeather(context);
        } else {
            // The service request receives the application context rather than the caller's
            // context.
            requestNewWeather(context.getApplicationContext());
        }
    }

    public final String randomSound(String[] soundArray) {
        int index = 0;
        try {
            // A fresh Random is made on each call, and nextInt returns an index from 0 to length
            // minus 1.
            index = new Random().nextInt(soundArray.length);
            Logger.debug("AlarmWeatherUtils", "getWeatherNameByRandom index:" + index + " weathers:" + Arrays.toString(soundArray));
        } catch (Exception e) {
            Logger.warn("AlarmWeatherUtils", "getWeatherNameByRandom Exception:" + e.getMessage());
        }
        return soundArray[index];
    }

    /**
     * fromNewService only affects the ChannelProvider branch; pickSoundByType ignores it.
     */
    public final void reportResult(boolean success, boolean fromNewService, int weatherType) {
        if (!this.responded) {
            this.responded = true;
            // Removing the posted timeout stops run() from firing later. It is harmless on the
            // readOldWeather path, where nothing was posted.
            this.handler.removeCallbacks(this);
            if (this.callback != null) {
                Object soundName;
                if (AlarmActionDispatcher.useSoundFileNames()) {
                    soundName = pickSoundByType(weatherType);
                } else {
                    soundName = ChannelProvider.Companion.getInstance().getWeatherSound(weatherType, fromNewService);
                }
                this.callback.onResult(success, soundName);
            }
        }
    }

    /**
     * Later results are dropped but still mark responded; the posted timeout is not removed here.
     */
    public void releaseCallback() {
        this.callback = null;
    }

    // Timeout fallback: delivers the default sound if no weather result arrived in time
    @Override
    public void run() {
        if (!this.responded) {
            // No removeCallbacks is needed, because this is the posted callback itself. success is
            // always false here.
            this.responded = true;
            if (this.callback != null) {
                Object soundName;
                if (AlarmActionDispatcher.useSoundFileNames()) {
                    soundName = "weather_alarm_default.ogg";
                } else {
                    soundName = defaultSoundId;
                }
                this.callback.onResult(false, soundName);
            }
        }
    }
}
