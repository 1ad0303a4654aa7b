// Stand-in for the weather service app (package com.oplus.weather.service) that the SDK calls: it
// holds the weather of the current location as the app would publish it, and answers the SDK's
// method calls by name after its answer delay. A run sets the weather (type and text) and the delay.
package com.oplus.weatherservicesdk.service;

import com.oplus.servicesdk.WeatherRequest;
import com.oplus.weatherservicesdk.model.SecureSettingsData;

public final class WeatherService {
    /** The location's weather type, null while the service knows no weather. */
    private static volatile Integer sLocationWeatherType;
    private static volatile String sLocationWeatherInfo;
    private static volatile long sAnswerDelayMillis;

    private WeatherService() {
    }

    public static void setLocationWeatherType(Integer type) {
        sLocationWeatherType = type;
    }

    public static void setLocationWeatherInfo(String info) {
        sLocationWeatherInfo = info;
    }

    public static void setAnswerDelayMillis(long delayMillis) {
        sAnswerDelayMillis = delayMillis;
    }

    static long getAnswerDelayMillis() {
        return sAnswerDelayMillis;
    }

    /** Answers one call; throws with the service's message when it cannot. */
    static Object call(WeatherRequest request, Class<?> resultClass) throws Exception {
        if (!"getLocationSecureSettingsData".equals(request.getCallMethodName())) {
            throw new IllegalArgumentException("unknown method " + request.getCallMethodName());
        }
        if (request.getPackageName() == null) {
            throw new SecurityException("no caller package");
        }
        Integer type = sLocationWeatherType;
        if (type == null) {
            return null;
        }
        SecureSettingsData data = new SecureSettingsData();
        data.weatherType = type;
        data.weatherInfo = sLocationWeatherInfo;
        return resultClass.cast(data);
    }
}
