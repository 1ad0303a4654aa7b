/*
 * Reads and writes the cities table behind AlarmContract.NewCitiesColumns.newCitiesUri through the
 * ContentResolver, and formats a zone's offset from device time. Nothing here inserts or removes
 * rows: a city is shown by setting flag=1 with a sort_order, hidden by flag=0 and sort_order=-1,
 * and flag2=1 marks rows that isCityAdded then skips. Every list read goes through queryCities or
 * queryLanguageCities, which map PROJECTION columns by position into CityInfo objects. The async*
 * and update*Flags methods do their provider work on AsyncTask background threads, and provider
 * failures are caught and logged.
 */
package app.clock.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.alarm.data.AlarmContract;

import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;
import alarm.util.ClockServiceLauncher;
import alarm.util.PrefUtils;


import com.oplus.alarmclock.AlarmClockApplication;
import com.oplus.alarmclock.R;

import device.PropertyUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import log.Logger;

import worldclock.CityRepository;

public class CityUtils {
    /**
     * Order matters: the cursor readers fetch columns by index (0 _id, 1 city_id, 2 name, 3
     * sort_order, 4 timezone_id, 5 locale, 6 country, 7 flag, 8 flag2), so reordering or inserting
     * entries shifts every getInt/getString call.
     */
    public static final String[] PROJECTION = new String[]{"_id", "city_id", "name", "sort_order", "timezone_id", "locale", "country", "flag", "flag2"};

    /**
     * Puts the configured default city first, then three fixed ids, with the region id either at
     * the front when nothing is configured or replacing a fixed id equal to the configured one.
     * Example, domestic region: configured 612 gives [612, 308, 829, 168]; none configured gives
     * [829, 308, 612, 168]. A configured id outside the fixed three leaves the region id out.
     */
    public static List<Integer> getDefaultCityIds(Context context) {
        CityInfo defaultCity = DefaultCityConfig.getCity(context);
        List<Integer> cityIds = new ArrayList<>(Arrays.asList(308, 612, 168));
        int regionCityId;
        if (AppStateUtils.isDomesticRegion(context)) {
            regionCityId = 829;
        } else {
            regionCityId = 559;
        }

        if (defaultCity == null) {
            cityIds.add(0, regionCityId);
        } else {
            int defaultCityId = defaultCity.getCityId();
            int index = cityIds.indexOf(defaultCityId);
            if (index != -1) {
                cityIds.set(index, regionCityId);
            }

            cityIds.add(0, defaultCityId);
        }

        return cityIds;
    }

    /**
     * Loads every shown city of the current locale just to count them.
     */
    public static int getCityCount(Context context) {
        return getAllCities(context).size();
    }

    /**
     * The suffix follows the ORDER BY term, which is how getAllCitiesLimit passes its LIMIT
     * clause; a null or empty suffix gives plain ascending order.
     */
    public static String buildSortOrder(String suffix) {
        return TextUtils.isEmpty(suffix) ? "sort_order ASC" : "sort_order ASC " + suffix;
    }

    public static int getNextSortOrder(Context context) {
        return queryNextSortOrder(context);
    }

    /**
     * Returns one past the highest sort_order among shown rows, so a new city lands last; a
     * maximum of 4 gives 5. A null context, a null cursor, no row or an exception gives 0.
     */
    public static int queryNextSortOrder(Context context) {
        if (context == null) {
            return 0;
        }
        int sortOrder = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AlarmContract.NewCitiesColumns.newCitiesUri, new String[]{"max(sort_order)"}, "flag=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                sortOrder = cursor.getInt(0) + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sortOrder;
    }

    public static String getTimeOffsetDescription(String timeZoneId) {
        return getTimeOffsetDescriptionWithDay(timeZoneId, ", ");
    }

    /**
     * Picks the day label at index dayDiff+1, so global_timezone_day_offset needs three entries: 0
     * when the local date is a day behind the zone, 1 for the same day, 2 when a day ahead.
     */
    public static String getTimeOffsetDescriptionWithDay(String timeZoneId, String separator) {
        String[] dayOffsets = AlarmClockApplication.getInstance().getResources().getStringArray(R.array.global_timezone_day_offset);
        Calendar zoneCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
        int dayDiff = localCalendar.get(Calendar.DAY_OF_WEEK) - zoneCalendar.get(Calendar.DAY_OF_WEEK);
        // Day-of-week difference wraps around at the end of the week
        if (dayDiff == -6) {
            // For example local Sunday (1) minus zone Saturday (7) is -6, meaning the local date
            // is one day ahead.
            dayDiff = 1;
        }

        if (dayDiff == 6) {
            dayDiff = -1;
        }

        return dayOffsets[dayDiff + 1] + getTimeOffsetString(timeZoneId, separator);
    }

    /**
     * getTimeOffsetString returns an empty string when local and zone time match, so this
     * substitutes a localized 0 plus the hour unit for quantity 0.
     */
    public static String getTimeOffsetLabel(String timeZoneId) {
        String offset = getTimeOffsetString(timeZoneId, "");
        String label = offset;
        if (TextUtils.isEmpty(offset)) {
            String hourUnit = AlarmClockApplication.getInstance().getResources().getQuantityString(R.plurals.global_hour, 0);
            label = NumberFormat.getInstance().format(0L) + hourUnit;
        }

        return label;
    }

    /**
     * Subtracts zone from local time using the day-of-week, hour and minute fields of two
     * Calendars read now, and formats the result: formats 0/1 for whole hours beyond +1/-1, 2/3
     * for exactly +1/-1, 4/5 for fractional positive/negative offsets. A zero difference gives an
     * empty string; otherwise the text starts with the separator, or ", " when it is null.
     */
    public static String getTimeOffsetString(String timeZoneId, String separator) {
        Context context = AlarmClockApplication.getInstance();
        String[] formats = context.getResources().getStringArray(AlarmActionDispatcher.isRtl() ? R.array.global_timezone_hours_format_rtl : R.array.global_timezone_hours_format);
        Calendar zoneCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
        int dayDiff = localCalendar.get(Calendar.DAY_OF_WEEK) - zoneCalendar.get(Calendar.DAY_OF_WEEK);
        int hourDiff = localCalendar.get(Calendar.HOUR_OF_DAY) - zoneCalendar.get(Calendar.HOUR_OF_DAY);
        int minuteDiff = localCalendar.get(Calendar.MINUTE) - zoneCalendar.get(Calendar.MINUTE);
        // Day-of-week difference wraps around at the end of the week
        if (dayDiff == -6) {
            dayDiff = 1;
        }

        if (dayDiff == 6) {
            dayDiff = -1;
        }

        if (dayDiff == 1) {
            // Crossing midnight: local 01:00 against zone 22:00 of the previous day gives 1 - 22 +
            // 24 = 3 hours.
            hourDiff += 24;
        } else if (dayDiff == -1) {
            hourDiff -= 24;
        }

        StringBuilder builder = new StringBuilder();
        String prefix = separator;
        if (separator == null) {
            prefix = ", ";
        }

        // Merging into minutes settles mixed signs: hourDiff 5 and minuteDiff -30 give 270, so
        // hours 4 and minutes 30. Integer division truncates toward zero, so -270 gives hours -4
        // and minutes -30.
        int totalMinutes = hourDiff * 60 + minuteDiff;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String hourUnit = context.getResources().getQuantityString(R.plurals.global_hour, hours);
        // Russian picks its hour word from the hour count instead of the plural resource. Any
        // fractional value uses R.string.hour.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            // For whole counts, |hours| up to 1 uses hour1, above 4 uses hour5_, and 2 to 4 uses
            // hour.
            if (minutes != 0) {
                hourUnit = context.getString(R.string.hour);
            } else if (Math.abs(hours) <= 1) {
                hourUnit = context.getString(R.string.hour1);
            } else if (Math.abs(hours) > 4) {
                hourUnit = context.getString(R.string.hour5_);
            } else {
                hourUnit = context.getString(R.string.hour);
            }
        }

        if (minutes != 0) {
            // Minutes as a decimal fraction of an hour
            int fraction = minutes * 100 / 60;
            // Drops a trailing zero: 30 minutes gives 50 then 5, 45 minutes stays 75, and 20
            // minutes truncates to 33.
            if (fraction % 10 == 0) {
                fraction /= 10;
            }

            // Positive offsets use formats[4], negative ones formats[5] with absolute values; when
            // hours is 0 the sign of minutes decides, so -30 minutes goes through formats[5] with
            // fraction 5.
            if (hours > 0) {
                builder.append(prefix);
                builder.append(String.format(formats[4], hours, fraction));
            } else if (hours < 0) {
                builder.append(prefix);
                builder.append(String.format(formats[5], Math.abs(hours), Math.abs(fraction)));
            } else if (minutes > 0) {
                builder.append(prefix);
                builder.append(String.format(formats[4], hours, fraction));
            } else {
                builder.append(prefix);
                builder.append(String.format(formats[5], hours, Math.abs(fraction)));
            }

            builder.append(hourUnit);
        } else if (hourDiff > 0) {
            if (hourDiff > 1) {
                builder.append(prefix);
                builder.append(String.format(formats[0], hourDiff));
            } else {
                builder.append(prefix);
                builder.append(String.format(formats[2], hourDiff));
            }

            builder.append(hourUnit);
        } else if (hourDiff < 0) {
            if (hourDiff < -1) {
                builder.append(prefix);
                builder.append(String.format(formats[1], -hourDiff));
            } else {
                builder.append(prefix);
                builder.append(String.format(formats[3], -hourDiff));
            }

            builder.append(hourUnit);
        }

        return builder.toString();
    }

    /**
     * Matches only ja_JP exactly; other Japanese locales return false.
     */
    public static boolean isJapanLocale() {
        return Locale.getDefault().equals(Locale.JAPAN);
    }

    public static void addCity(Context context, long cityId, int sortOrder) {
        addCityToDatabase(context, cityId, sortOrder);
    }

    /**
     * Updates every row with this city_id, in all locales, to flag=1 and the given sort_order. A
     * city_id with no row changes nothing and reports no error.
     */
    public static void addCityToDatabase(Context context, long cityId, int sortOrder) {
        if (context == null) {
            Logger.debug("CityUtils", "setCityUserAdd context is null");
        } else {
            ContentValues values = new ContentValues();
            values.put("flag", 1);
            values.put("sort_order", sortOrder);
            Logger.info("CityUtils", "addCity city = " + cityId + ", " + sortOrder);

            try {
                context.getContentResolver().update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id=" + cityId, null);
            } catch (Exception e) {
                Logger.error("CityUtils", "addCity error");
            }

        }
    }

    /**
     * Gives each listed id the sort_order of its list position (0, 1, 2, ...) and flag=1, one
     * update per id; a failing update is logged and the loop goes on. Cities not in the list keep
     * their values.
     */
    public static void saveCityOrder(Context context, List<Integer> cityIds) {
        if (context != null && cityIds != null) {
            int size = cityIds.size();

            for (int i = 0; i < size; ++i) {
                ContentValues values = new ContentValues();
                values.put("flag", 1);
                values.put("sort_order", i);

                try {
                    context.getContentResolver().update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id=" + cityIds.get(i), null);
                } catch (Exception e) {
                    Logger.error("CityUtils", "addCity error");
                }
            }

        } else {
            Logger.info("CityUtils", "addCity context or city is null");
        }
    }

    /**
     * Records the initialisation before checking, then writes the default list only when the
     * current locale has no shown city, so an existing selection is kept.
     */
    public static void addDefaultCity(Context context) {
        if (context == null) {
            Logger.debug("CityUtils", "addDefaultCity context is null");
        } else {
            PrefUtils.markDefaultCityInited(context);
            if (getAllCities(context).size() <= 0) {
                saveCityOrder(context, getDefaultCityIds(context));
            }
        }
    }

    public static void asyncAddCity(final Context context, final long cityId) {
        if (context == null) {
            Logger.debug("CityUtils", "asyncSetCityUserAdd context is null");
        } else {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // Reads the next sort order just before the update that uses it, in the same
                    // background task, so the city goes after the current last shown city.
                    int sortOrder = CityUtils.getNextSortOrder(context);
                    CityUtils.addCity(context, cityId, sortOrder);
                    return null;
                }
            }).execute(new Void[0]);
        }
    }

    public static String getCurrentLocaleSelection() {
        return getLocaleSelection(Locale.getDefault());
    }

    /**
     * For example en_US gives locale='en_US'.
     */
    public static String buildLocaleClause(String locale) {
        return "locale=\'" + locale + "\'";
    }

    public static String getLocaleSelection(Locale locale) {
        return buildLocaleClause(toCityLocale(locale));
    }

    /**
     * Yields the locale column value: zh_CN, zh_TW and zh_HK are kept as is, supported locales use
     * Locale.toString(), others take LocalizeUtil.getSpecialLocale or en_US when that is empty. A
     * null locale gives an empty string.
     */
    public static String toCityLocale(Locale locale) {
        if (locale == null) {
            Logger.debug("CityUtils", "transLocaleForCity locale is null");
            return "";
        } else {
            String localeName = locale.toString();
            if (Locale.CHINA.equals(locale)) {
                localeName = "zh_CN";
            } else if (Locale.TAIWAN.equals(locale)) {
                localeName = "zh_TW";
            } else if (localeName.equals("zh_HK")) {
                localeName = "zh_HK";
            } else if (!LocalizeUtil.isSupportedLocale(locale)) {
                localeName = LocalizeUtil.getSpecialLocale(locale);
                if (TextUtils.isEmpty(localeName)) {
                    localeName = "en_US";
                }
            }

            return localeName;
        }
    }

    public static int mapCityIdForRegion(Context context, int cityId) {
        if (context == null) {
            Logger.debug("CityUtils", "changeToShowDomestic context is null");
            return -1;
        } else {
            HashMap<Integer, Integer> toOverseas = new HashMap<>();
            HashMap<Integer, Integer> toDomestic = new HashMap<>();
            toOverseas.put(829, 559);
            toOverseas.put(840, 571);
            toOverseas.put(837, 568);
            toOverseas.put(841, 572);
            toOverseas.put(848, 686);
            toOverseas.put(847, 684);
            toOverseas.put(846, 663);
            toOverseas.put(845, 661);
            toOverseas.put(844, 652);
            toOverseas.put(843, 648);
            toOverseas.put(842, 646);
            toOverseas.put(839, 570);
            toOverseas.put(838, 569);
            toOverseas.put(836, 566);
            toOverseas.put(835, 565);
            toOverseas.put(834, 564);
            toOverseas.put(832, 562);
            toOverseas.put(833, 563);
            toOverseas.put(831, 561);
            toOverseas.put(830, 560);
            toOverseas.put(828, 558);
            toOverseas.put(827, 557);
            toDomestic.put(559, 829);
            toDomestic.put(571, 840);
            toDomestic.put(568, 837);
            toDomestic.put(572, 841);
            toDomestic.put(686, 848);
            toDomestic.put(684, 847);
            toDomestic.put(663, 846);
            toDomestic.put(661, 845);
            toDomestic.put(652, 844);
            toDomestic.put(648, 843);
            toDomestic.put(646, 842);
            toDomestic.put(570, 839);
            toDomestic.put(569, 838);
            toDomestic.put(566, 836);
            toDomestic.put(565, 835);
            toDomestic.put(564, 834);
            toDomestic.put(562, 832);
            toDomestic.put(563, 833);
            toDomestic.put(561, 831);
            toDomestic.put(560, 830);
            toDomestic.put(558, 828);
            toDomestic.put(557, 827);
            if (AppStateUtils.isDomesticRegion(context)) {
                int domesticId;
                if (toDomestic.get(cityId) == null) {
                    domesticId = -1;
                } else {
                    domesticId = toDomestic.get(cityId);
                }

                return domesticId;
            } else {
                int overseasId;
                if (toOverseas.get(cityId) == null) {
                    overseasId = -1;
                } else {
                    overseasId = toOverseas.get(cityId);
                }

                return overseasId;
            }
        }
    }

    /**
     * Checks only shown cities of the current locale, unlike isCityAdded, which ignores flag.
     */
    public static boolean hasCityId(Context context, int cityId) {
        Iterator<CityInfo> iterator = getAllCities(context).iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getCityId() == cityId) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the current locale has a row with this city_id and flag2=0; flag is not checked,
     * so hidden rows count too.
     */
    public static boolean isCityAdded(Context context, int cityId) {
        List<CityInfo> cities = queryCities(context, "city_id='" + cityId + "' AND flag2='0' AND " + getCurrentLocaleSelection(), null, null);
        Logger.debug("CityUtils", "containCity size:" + cities.size());
        return !cities.isEmpty();
    }

    /**
     * Sets flag2=1 on one of the two id sets: in a domestic region the getCityIdMapping keys,
     * otherwise their counterparts. isCityAdded then no longer reports the marked set. The update
     * runs in the background and errors are logged.
     */
    public static void updateTaiwanCityFlags(final Context context) {
        if (context == null) {
            Logger.debug("CityUtils", "decideShowWhichTaiwan context is null");
        } else {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    ContentResolver contentResolver = context.getContentResolver();

                    try {
                        ContentValues values = new ContentValues();
                        values.put("flag2", 1);
                        if (AppStateUtils.isDomesticRegion(context)) {
                            contentResolver.update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id in ('557','558','559','560','561','562','563','564','565','566','568','569','570','571','572','646','648','652','661','663','684','686')", null);
                        } else {
                            contentResolver.update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id in ('827','828','829','830','831','832','833','834','835','836','837','838','839','840','841','842','843','844','845','846','847','848')", null);
                        }
                    } catch (Exception e) {
                        Logger.error("CityUtils", "updateAttendCityDatabase delete error：" + e.getMessage());
                    }

                    return null;
                }
            }).execute(new Void[0]);
        }
    }

    /**
     * Each helper starts its own AsyncTask and returns at once, so the updates may still be
     * pending when this returns.
     */
    public static void updateCityFlags(Context context) {
        updateTaiwanCityFlags(context);
        updateKzCityFlags(context);
    }

    public static void updateKzCityFlags(final Context context) {
        // Proceeds only with a non-null context, the feature enabled, the service running and the
        // ro.vendor.oplus.regionmark property equal to KZ; the update itself happens only in a
        // domestic region.
        if (context != null && AppStateUtils.isFeatureEnabled() && ClockServiceLauncher.isRunning()) {
            if (!"KZ".equals(PropertyUtils.get("ro.vendor.oplus.regionmark", ""))) {
                return;
            }

            (new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    ContentResolver contentResolver = context.getContentResolver();

                    try {
                        ContentValues values = new ContentValues();
                        values.put("flag2", 1);
                        if (AppStateUtils.isDomesticRegion(context)) {
                            contentResolver.update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id in ('444','447')", null);
                            Logger.info("CityUtils", "decideShowKZ finish");
                        }
                    } catch (Exception e) {
                        Logger.error("CityUtils", "decideShowKZ error：" + e.getMessage());
                    }

                    return null;
                }
            }).execute(new Void[0]);
        }

    }

    /**
     * Hides rows instead of deleting them: every row whose city_id is in the list gets flag=0 and
     * sort_order=-1. cityIds must already be a parenthesised SQL list such as (1,2,3) and is
     * appended to the selection unchanged. Returns true whenever the update does not throw, even
     * if nothing matched.
     */
    public static boolean deleteCities(Context context, String cityIds) {
        if (context == null) {
            Logger.debug("CityUtils", "deleteCityInDatabase context is null");
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("flag", 0);
            values.put("sort_order", -1);

            try {
                Logger.info("CityUtils", "deleteCityInDatabase cityIds = " + cityIds);
                context.getContentResolver().update(AlarmContract.NewCitiesColumns.newCitiesUri, values, "city_id in " + cityIds, null);
                return true;
            } catch (Exception e) {
                Logger.error("CityUtils", "deleteCity error", e);
                return false;
            }
        }
    }

    public static void asyncDeleteCities(Context context, Integer[] cityIds) {
        asyncDeleteCitiesWithRefresh(context, cityIds, false);
    }

    /**
     * A null or empty array skips the update and still counts as success. onPostExecute runs on
     * the main thread and refreshes CityRepository when refresh is true, whatever the result.
     */
    public static void asyncDeleteCitiesWithRefresh(final Context context, final Integer[] cityIds, final boolean refresh) {
        if (context == null) {
            Logger.debug("CityUtils", "asyncDeleteCities context is null");
        } else {
            (new AsyncTask<Void, Void, Boolean>() {
                @Override
                public Boolean doInBackground(Void... params) {
                    boolean success = true;
                    if (cityIds != null && cityIds.length > 0) {
                        // Build an SQL list such as (1,2,3)
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("(");

                        // For example [3, 7] becomes (3,7).
                        for (int i = 0; i < cityIds.length; ++i) {
                            buffer.append(cityIds[i]);
                            if (i < cityIds.length - 1) {
                                buffer.append(",");
                            }
                        }

                        buffer.append(")");
                        if (!CityUtils.deleteCities(context, buffer.toString())) {
                            success = false;
                        }
                    }

                    return success;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (refresh) {
                        CityRepository.getInstance().refresh();
                    }

                }
            }).execute(new Void[0]);
        }
    }

    /**
     * Shown cities of the current locale in ascending sort_order.
     */
    public static ArrayList<CityInfo> getAllCities(Context context) {
        String selection = "flag=1 AND " + getCurrentLocaleSelection();
        Logger.debug("CityUtils", "getAllCities  selection:" + selection);
        return queryCities(context, selection, null, null);
    }

    /**
     * The limit rides in the sort suffix, giving sort_order ASC LIMIT n; limit 3 returns at most
     * the first three shown cities.
     */
    public static ArrayList<CityInfo> getAllCitiesLimit(Context context, int limit) {
        String selection = "flag=1 AND " + getCurrentLocaleSelection();
        Logger.debug("CityUtils", "getAllCities  selection:" + selection);
        return queryCities(context, selection, null, "LIMIT " + limit);
    }

    /**
     * Only the exact strings zh_CN and zh_TW select Chinese rows; any other value, null included,
     * falls back to Locale.ENGLISH, resolved by toCityLocale.
     */
    public static ArrayList<CityInfo> getAllCitiesOfLanguage(Context context, String language) {
        Logger.info("CityUtils", "getAllCitiesOfLanguage " + language);
        Locale locale;
        if (Locale.CHINA.toString().equals(language)) {
            locale = Locale.CHINA;
        } else if (Locale.TAIWAN.toString().equals(language)) {
            locale = Locale.TAIWAN;
        } else {
            locale = Locale.ENGLISH;
        }

        String selection = "flag=1 AND " + getLocaleSelection(locale);
        return queryCities(context, selection, null, null);
    }

    public static HashMap<String, ArrayList<CityInfo>> getAllLanguageCities(Context context) {
        Logger.debug("CityUtils", "getAllLanguageCities");
        return queryLanguageCities(context, "flag=1", null);
    }

    /**
     * Groups shown rows by their locale column, each list keeping ascending sort_order because
     * rows arrive in that order. Rows become CityInfo exactly as in queryCities, time-zone
     * substitutions included, so a change to one mapping needs the same change in the other. A
     * null context or any failure is caught and returns what was gathered so far.
     */
    public static HashMap<String, ArrayList<CityInfo>> queryLanguageCities(Context context, String selection, String[] selectionArgs) {
        Logger.info("CityUtils", "getAllLanguageCitiesFromDB");
        HashMap<String, ArrayList<CityInfo>> citiesByLocale = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(AlarmContract.NewCitiesColumns.newCitiesUri, PROJECTION, selection, selectionArgs, "sort_order ASC");
            if (cursor != null) {
                Logger.debug("CityUtils", "getAllLanguageCitiesFromDB, count:" + cursor.getCount());

                while (cursor.moveToNext()) {
                    String timezone = cursor.getString(4);
                    // Replace some time zone ids with the zone used for display
                    if ("Asia/Urumqi".equals(timezone) || "Asia/Kashgar".equals(timezone)) {
                        timezone = "Asia/Shanghai";
                    } else if ("Asia/Pyongyang".equals(timezone)) {
                        timezone = "Asia/Seoul";
                    } else if ("Africa/Sao_Tome".equals(timezone)) {
                        timezone = "GMT-0";
                    }

                    String locale = cursor.getString(5);
                    // A null locale value becomes a null key, which HashMap allows.
                    ArrayList<CityInfo> cities = citiesByLocale.get(locale);
                    if (cities == null) {
                        cities = new ArrayList<>();
                        citiesByLocale.put(locale, cities);
                    }

                    CityInfo city = new CityInfo();
                    city.setCityName(cursor.getString(2));
                    city.setCountry(cursor.getString(6));
                    city.setTimezone(timezone);
                    city.setId(cursor.getInt(0));
                    city.setSortPos(cursor.getInt(3));
                    city.setCityId(cursor.getInt(1));
                    // flag is what a backup of the cities keeps and a restore writes back
                    city.setFlag(cursor.getInt(7));
                    city.setFlag2(cursor.getInt(8));
                    cities.add(city);
                }
            }
        } catch (Exception e) {
            Logger.error("CityUtils", "getAllLanguageCitiesFromDB error " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return citiesByLocale;
    }

    /**
     * Builds a new map on each call, so callers may change it freely.
     */
    public static HashMap<Integer, Integer> getCityIdMapping() {
        HashMap<Integer, Integer> mapping = new HashMap<>();
        mapping.put(557, 827);
        mapping.put(558, 828);
        mapping.put(559, 829);
        mapping.put(560, 830);
        mapping.put(561, 831);
        mapping.put(562, 832);
        mapping.put(563, 833);
        mapping.put(564, 834);
        mapping.put(565, 835);
        mapping.put(566, 836);
        mapping.put(568, 837);
        mapping.put(569, 838);
        mapping.put(570, 839);
        mapping.put(571, 840);
        mapping.put(572, 841);
        mapping.put(646, 842);
        mapping.put(648, 843);
        mapping.put(652, 844);
        mapping.put(661, 845);
        mapping.put(663, 846);
        mapping.put(684, 847);
        mapping.put(686, 848);
        return mapping;
    }

    /**
     * A null context or any exception is caught, logged and returns the cities read so far; the
     * result is never null.
     */
    public static ArrayList<CityInfo> queryCities(Context context, String selection, String[] selectionArgs, String sortSuffix) {
        ArrayList<CityInfo> cities = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(AlarmContract.NewCitiesColumns.newCitiesUri, PROJECTION, selection, selectionArgs, buildSortOrder(sortSuffix));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String timezone = cursor.getString(4);
                    // Replace some time zone ids with the zone used for display
                    if ("Asia/Urumqi".equals(timezone) || "Asia/Kashgar".equals(timezone)) {
                        timezone = "Asia/Shanghai";
                    } else if ("Asia/Pyongyang".equals(timezone)) {
                        timezone = "Asia/Seoul";
                    } else if ("Africa/Sao_Tome".equals(timezone)) {
                        timezone = "GMT-0";
                    }

                    CityInfo city = new CityInfo();
                    city.setCityName(cursor.getString(2));
                    city.setCountry(cursor.getString(6));
                    city.setTimezone(timezone);
                    city.setId(cursor.getInt(0));
                    city.setSortPos(cursor.getInt(3));
                    city.setCityId(cursor.getInt(1));
                    // flag is what a backup of the cities keeps and a restore writes back
                    city.setFlag(cursor.getInt(7));
                    city.setFlag2(cursor.getInt(8));
                    cities.add(city);
                }
            }
        } catch (Exception e) {
            Logger.error("CityUtils", "getAllCities error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cities;
    }

    public static CityInfo findCityById(Context context, String cityId) {
        // Looks up the row for Locale.US whatever the device locale is.
        return findCityByIdAndLocale(context, cityId, Locale.US);
    }

    public static CityInfo findCityByIdAndLocale(Context context, String cityId, Locale locale) {
        // Binds cityId as a selection argument and returns the first match by sort_order, or null
        // for an empty id or no match.
        if (!TextUtils.isEmpty(cityId)) {
            String selection = "city_id= ? AND locale='" + toCityLocale(locale) + "'";
            ArrayList<CityInfo> cities = queryCities(context, selection, new String[]{cityId}, null);
            if (cities != null && !cities.isEmpty()) {
                return cities.get(0);
            }
        }

        return null;
    }
}
