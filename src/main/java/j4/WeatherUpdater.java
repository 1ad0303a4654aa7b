/*
 * Each call sends one weather service request with a request id taken from the current time. On
 * success, non-empty weather text is stored through WidgetCheckUtils, and an update action is then
 * broadcast to the app's own package so the widget reads the new text. Failures and empty answers
 * are only logged, and the stored text stays as it was.
 */
package j4;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oplus.servicesdk.WeatherRequest;
import com.oplus.weatherservicesdk.BaseCallBack;
import com.oplus.weatherservicesdk.model.SecureSettingsData;
import com.oplus.weatherservicesdk.service.WeatherBaseDataTask;

import log.Logger;
import worldclock.WidgetCheckUtils;

/**
 * The world clock widget's weather: asks the weather service for the location's weather, keeps its text
 * and tells the widget (WEATHER_INFO_UPDATE). With no service or no answer the widget keeps its text.
 */
public class WeatherUpdater {
    private static final String TAG = "WeatherUpdater";

    /** Asks for the weather; the answer comes on the main thread. */
    public static void requestWeather(Context context) {
        // The callback holds the application context, so a pending request does not keep an
        // activity alive.
        final Context app = context.getApplicationContext();
        new WeatherBaseDataTask<>(SecureSettingsData.class, app, new WeatherRequest().setRequestID(String.valueOf(System.currentTimeMillis())).setCallMethodName("getLocationSecureSettingsData").setPackageName(app.getPackageName()), new BaseCallBack<SecureSettingsData>() {
            @Override
            public void onSuccess(SecureSettingsData data) {
                Logger.debug(TAG, "weather onSuccess " + (data == null ? null : data.weatherInfo));
                if (data != null && !TextUtils.isEmpty(data.weatherInfo)) {
                    WidgetCheckUtils.setWeatherInfo(app, data.weatherInfo);
                    Intent intent = new Intent("com.oplus.alarmclock.action.WEATHER_INFO_UPDATE");
                    // Limiting the broadcast to the app's package keeps other apps from receiving
                    // it.
                    intent.setPackage(app.getPackageName());
                    app.sendBroadcast(intent);
                }
            }

            @Override
            public void onFail(String message) {
                Logger.warn(TAG, "weather onFail:" + message);
            }
        }).startServiceRequest();
    }
}
