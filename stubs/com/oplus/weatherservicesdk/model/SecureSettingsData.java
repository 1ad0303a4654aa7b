// Stand-in for the weather service SDK's model of the location weather
// (com.oplus.weatherservicesdk.model.SecureSettingsData).
package com.oplus.weatherservicesdk.model;

public class SecureSettingsData {
    public int weatherType = -1;
    /** The weather text shown for the location, e.g. "Sunny 21°". */
    public String weatherInfo;

    @Override
    public String toString() {
        return "SecureSettingsData{weatherType=" + weatherType + "}";
    }
}
