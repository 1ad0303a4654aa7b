// Stand-in for the weather service SDK's result callback (com.oplus.weatherservicesdk.BaseCallBack).
package com.oplus.weatherservicesdk;

public interface BaseCallBack<T> {
    void onSuccess(T data);

    void onFail(String message);
}
