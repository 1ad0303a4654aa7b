// Stand-in for the weather service SDK's request task (com.oplus.weatherservicesdk.service.
// WeatherBaseDataTask): sends the request to the weather service (stand-in WeatherService) and
// delivers its answer on the main thread after the service's answer delay, as the SDK's callback would.
package com.oplus.weatherservicesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.servicesdk.WeatherRequest;
import com.oplus.weatherservicesdk.BaseCallBack;
import com.oplus.weatherservicesdk.Utils.WeatherServiceVersionUtils;

public class WeatherBaseDataTask<T> {
    private final Class<T> resultClass;
    private final Context context;
    private final WeatherRequest request;
    private final BaseCallBack<T> callBack;

    public WeatherBaseDataTask(Class<T> resultClass, Context context, WeatherRequest request, BaseCallBack<T> callBack) {
        this.resultClass = resultClass;
        this.context = context;
        this.request = request;
        this.callBack = callBack;
    }

    public void startServiceRequest() {
        Handler main = new Handler(Looper.getMainLooper());
        if (!WeatherServiceVersionUtils.isCommonWeatherServiceExist(context)) {
            main.post(() -> callBack.onFail("weather service not installed"));
            return;
        }
        main.postDelayed(() -> {
            try {
                callBack.onSuccess(resultClass.cast(WeatherService.call(request, resultClass)));
            } catch (Exception e) {
                callBack.onFail(e.getMessage());
            }
        }, WeatherService.getAnswerDelayMillis());
    }
}
