/*
 * Chooses the device's default world-clock city. getDefaultCityId reads defaultcity.properties
 * from the assets through loadConfig. It then asks getCityPropertiesKey for the key that fits the
 * device region, build flags and time zone, and looks that key up; getCity turns the resulting id
 * into a CityInfo.
 */
package app.clock.ui;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import alarm.util.DeviceUtils;

import log.Logger;

public class DefaultCityConfig {
    /**
     * Builds the key in stages, and each later stage can override an earlier one. It starts with
     * the plain region. On an exp build it uses region_EXP if that key is listed under
     * special_default_city_key. On an RPlus device it uses region_Rplus if that key is listed.
     * Last come time-zone keys for the US, other and AU regions.
     */
    public static String getCityPropertiesKey(Context context, Properties properties) {
        List<String> configs = Arrays.asList(properties.getProperty("special_default_city_key")
                .split(","));
        String region = DeviceUtils.getRegion();

        // If exp version, add EXP at the end
        boolean isExp = DeviceUtils.isExpVersion(context);
        String keyWithExp = isExp ? region + "_EXP" : region;

        String key;
        if (configs.contains(keyWithExp)) {
            key = keyWithExp;
        } else {
            key = region;
        }

        // If RPlus version, add Rplus at the end
        boolean isRPlus = DeviceUtils.isRPlus();
        String keyWithRPlus = region + "_Rplus";
        if (isRPlus && configs.contains(keyWithRPlus)) {
            key = keyWithRPlus;
        }

        // If US or common version, use city_properties according to specific timezone
        if ("US".equals(region) || "other".equals(region)) {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            if (tz.getID() != null) {
                // The raw offset ignores daylight saving, and integer division truncates toward
                // zero. So UTC-9:30 gives -34200000 / 1000 / 3600 = -9, and in the US region the
                // key becomes "US-9".
                int gtmOffset = (tz.getRawOffset() / 1000 / 3600);
                switch (gtmOffset) {
                    case -12:
                    case -11:
                    case -10:
                    case -9:
                    case -7:
                        key = region + gtmOffset;
                        break;
                    default:
                        break;
                }
            }
        }
        if ("AU".equals(region)) {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            String timezoneNameID = tz.getID();
            if (timezoneNameID != null) {
                if (timezoneNameID.equalsIgnoreCase("Australia/Perth")
                || timezoneNameID.equalsIgnoreCase("Australia/Darwin")
                || timezoneNameID.equalsIgnoreCase("Australia/Adelaide")
                || timezoneNameID.equalsIgnoreCase("Australia/Brisbane")
                || timezoneNameID.equalsIgnoreCase("Australia/Sydney")
                || timezoneNameID.equalsIgnoreCase("Australia/Melbourne")){
                    // The zone ID is lowercased, so Australia/Perth gives the key
                    // "AU_australia/perth".
                    key = region + "_" + timezoneNameID.toLowerCase();
                }
            }
        }

        Logger.info("DefaultCityConfig", "getCityPropertiesKey region:" + region
                + ",isExp:" + isExp + ",isRPlus:" + isRPlus
                + ",key:" + key);
        return key;
    }

    public static CityInfo getCity(Context context) {
        String cityId = getDefaultCityId(context);
        return CityUtils.findCityById(context, cityId);
    }

    /**
     * Starts from a built-in id, which differs on exp builds. That id is kept when the file can't
     * be read or has no entry for the key. The stream is closed in finally whether or not loading
     * succeeded.
     */
    public static String getDefaultCityId(Context context) {
        String cityId = "559";
        boolean isExp = DeviceUtils.isExpVersion(context);
        if(isExp){
            cityId = "829";
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("defaultcity.properties");
            Properties cityProperties = loadConfig(inputStream);

            String key = getCityPropertiesKey(context, cityProperties);
            // A "CHL" key is looked up under "CL" instead.
            if ("CHL".equals(key)) {
                key = "CL";
            }

            cityId = cityProperties.getProperty(key, cityId);
        } catch (IOException e) {
            Logger.error("DefaultCityConfig", "getDefaultCity get properties error:" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("DefaultCityConfig", "getLctCity close resource error:" + e);
                }
            }
        }
        Logger.debug("DefaultCityConfig", "getLctCity cityId:" + cityId);
        return cityId;
    }

    /**
     * Any load error is only logged. The returned Properties may then be empty or hold only what
     * was read before the error.
     */
    public static Properties loadConfig(InputStream inputStream) {
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (Exception e) {
            Logger.error("DefaultCityConfig", "loadConfig:e==>"+e);
        }
        return properties;
    }
}
