// Stand-in for the weather service SDK's check that the common weather service app is on the
// device (com.oplus.weatherservicesdk.Utils.WeatherServiceVersionUtils).
package com.oplus.weatherservicesdk.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeatherServiceVersionUtils {
    public static final String SERVICE_PACKAGE = "com.oplus.weather.service";

    public static boolean isCommonWeatherServiceExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
