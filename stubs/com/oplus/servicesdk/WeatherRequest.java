// Stand-in for the weather service SDK's request (com.oplus.servicesdk.WeatherRequest): names the
// method of the weather service to call, the caller's package and the call's parameters.
package com.oplus.servicesdk;

public class WeatherRequest {
    private String requestID;
    private String callMethodName;
    private String packageName;
    private String params;

    public WeatherRequest setRequestID(String requestID) {
        this.requestID = requestID;
        return this;
    }

    public WeatherRequest setCallMethodName(String callMethodName) {
        this.callMethodName = callMethodName;
        return this;
    }

    public WeatherRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public WeatherRequest setParams(String params) {
        this.params = params;
        return this;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getCallMethodName() {
        return callMethodName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParams() {
        return params;
    }
}
