/*
 * Static helpers over SharedPreferences files, each opened in private mode through
 * AlarmActionDispatcher.getStorageContext. Typed get and save methods take a file name, key and
 * value or default, while the Alarm-named shortcuts fix the file to shared_prefs_alarm_app. The
 * notify file maps notification ids to alarm ids and is cleared through clearNotifyPrefs and
 * removeNotifyEntries. putAlarmValue and getValueAsString add a soft-referenced in-memory cache of
 * shared_prefs_alarm_app that the GC may drop at any time and that clearAlarmPrefs empties. Saves
 * use apply() unless commit is requested; removeAlarmPref, clearNotifyPrefs and clearAlarmPrefs
 * commit, while removePref applies.
 */
package alarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import alarm.AlarmDbHelper;
import log.Logger;

public class PrefUtils {
    /**
     * Filled by putAlarmValue and getValueAsString. Once the GC reclaims the map, readers see a
     * miss and cacheValue installs a fresh empty map.
     */
    public static SoftReference<Map<String, Object>> cache; // 使用SoftReference

    /**
     * Returns with only a warning on a null context or an empty file name or key. commit true
     * writes synchronously through commit(), otherwise apply() queues the write. shouldLog only
     * controls the debug line.
     */
    public static void saveLongWithOptions(Context context, String prefName, String key, long value, boolean commit,
            boolean shouldLog) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        if (shouldLog) {
            Logger.debug("PrefUtils", "long key:" + key + "; value:" + value + "; commit:" + commit);
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Goes through saveLong, so the write is applied asynchronously and logged.
     */
    public static void saveAlarmLong(Context context, String key, long value) {
        saveLong(context, "shared_prefs_alarm_app", key, value);
    }

    public static void saveString(Context context, String prefName, String key, String value) {
        saveStringWithOptions(context, prefName, key, value, false);
    }

    /**
     * Uses the same argument checks and commit/apply choice as saveLongWithOptions, but never
     * logs. saveString passes commit false.
     */
    public static void saveStringWithOptions(Context context, String prefName, String key, String value, boolean commit) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void saveAlarmString(Context context, String key, String value) {
        saveString(context, "shared_prefs_alarm_app", key, value);
    }

    /**
     * context must be non-null, as nothing checks it here. The removal is committed synchronously
     * and does not touch the cache.
     */
    public static void removeAlarmPref(Context context, String key) {
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Keys in the notify file are notification ids in decimal, and values are alarm ids stored as
     * longs. With alarmIds null, every id is collected and editor is never touched, so it may be
     * null. Otherwise only entries whose alarm id is in alarmIds are removed via editor and
     * collected. The caller must commit editor.
     */
    public static void removeNotifyEntries(Context context, SharedPreferences preferences, SharedPreferences.Editor editor,
            Map<String, ?> map, ArraySet<Long> alarmIds) {
        ArrayList<Integer> toBeRemovedNotificationIdList = new ArrayList<>();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                // A non-numeric key throws here and jumps to the catch, so nothing is cancelled.
                // Removals already queued on editor stay queued for the caller's commit.
                int notificationId = Integer.parseInt(key);
                if (alarmIds == null) {
                    toBeRemovedNotificationIdList.add(notificationId);
                } else {
                    // A missing key reads as -1, so it only matches if alarmIds holds -1.
                    long alarmId = preferences.getLong(key, -1);
                    if (alarmIds.contains(alarmId)) {
                        editor.remove(key);
                        toBeRemovedNotificationIdList.add(notificationId);
                    }
                }
            }
            // Cancellation runs once, for the whole collected list, after the loop.
            AlarmDbHelper.cancelNotifications(context, toBeRemovedNotificationIdList);
        } catch (NumberFormatException e) {
            Logger.warn("PrefUtils", "Invalid notificationId format: " + e.getMessage());
        }
    }

    /**
     * Modes are checked in this order. clearAll wipes the notify file, cancelling its
     * notifications first unless keepNotifications is set. Otherwise a non-null alarmIds drops the
     * entries whose alarm id it contains. Otherwise only key is removed. An empty file returns
     * early, so nothing is cancelled.
     */
    public static void clearNotifyPrefs(Context context, ArraySet<Long> alarmIds, String key, boolean keepNotifications,
            boolean clearAll) {
        if (context == null) {
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences("shared_prefs_alarm_app_notify", Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        Map<String, ?> allPrefs = settings.getAll();
        if (allPrefs.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (clearAll) {
            if (!keepNotifications) {
                // A null editor is allowed here: with alarmIds null, removeNotifyEntries only
                // cancels and never edits.
                removeNotifyEntries(context, settings, null, allPrefs, null);
            }
            editor.clear();
        } else if (alarmIds != null) {
            removeNotifyEntries(context, settings, editor, allPrefs, alarmIds);
        } else {
            // Used only when clearAll is false and alarmIds is null; this single removal is the
            // only change made.
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Unlike the save methods, key is not checked for emptiness. The removal is applied
     * asynchronously.
     */
    public static void removePref(Context context, String prefName, String key) {
        if (context == null || TextUtils.isEmpty(prefName)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key).apply();
    }

    /**
     * synchronized, like getValueAsString, so that the file check, the commit and the cache update
     * run as one step across threads and the cache map is never written by two threads at once. value must not be null, since equals is called on it. A type other than the five
     * below leaves the editor empty, but it is still committed and cached.
     */
    public synchronized static <T> void putAlarmValue(Context context, String key, T value) {
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE);
        if (settings == null)
            return;
        // The write is skipped only when the file already holds the value. The cache does not see
        // values changed or removed through the other save and remove methods, so it is not asked.
        if (value.equals(settings.getAll().get(key)))
            return;
        SharedPreferences.Editor editor = settings.edit();
        // These are independent if checks, but since the five types are disjoint, at most one put
        // runs.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
        cacheValue(key, value);
    }

    /**
     * Stores 1; isDefaultCityInited counts only exactly 1 as set, with 0 as its default.
     */
    public static void markDefaultCityInited(Context context) {
        saveInt(context, "global_clock_prefs", "default_city_inited", 1);
    }

    /**
     * The key is the notification id in decimal, which removeNotifyEntries parses back with
     * Integer.parseInt. The value is the long that removeNotifyEntries compares against alarmIds.
     */
    public static void saveNotifyLong(Context context, int id, long value) {
        saveLong(context, "shared_prefs_alarm_app_notify", String.valueOf(id), value);
    }

    /**
     * Paired with getLastNoticeScheduleId, which returns -1 when nothing has been saved.
     */
    public static void saveLastNoticeScheduleId(Context context, long value) {
        saveLong(context, "shared_prefs_alarm_app", "last_set_next_notice_schedule_id", value);
    }

    /**
     * Reuses the live map while the soft reference still holds one. On first use, or after the GC
     * cleared it, a fresh map is installed, so earlier entries are gone and only this one is
     * cached. It is not synchronized itself; within this class it is called only from the
     * synchronized putAlarmValue and getValueAsString.
     */
    public static void cacheValue(String key, Object value) {
        Map<String, Object> cacheMap = new HashMap<>();
        if (cache == null) {
            cacheMap = new HashMap<>();
            cache = new SoftReference<>(cacheMap);
        } else {
            cacheMap = cache.get();
            if (cacheMap == null) {
                cacheMap = new HashMap<>();
                cache = new SoftReference<>(cacheMap);
            }
        }
        cacheMap.put(key, value);
    }

    /**
     * Empties the map in place and keeps the soft reference, so later cacheValue calls reuse the
     * same map. It does nothing if no map exists.
     */
    public static void clearCache() {
        Map<String, Object> cacheMap = new HashMap<>();
        if (cache != null) {
            cacheMap = cache.get();
            if (cacheMap != null) {
                cacheMap.clear();
            }
        }
    }

    /**
     * Wipes shared_prefs_alarm_app synchronously, then clears the cache so getValueAsString cannot
     * return wiped values.
     */
    public static void clearAlarmPrefs(Context context) {
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences("shared_prefs_alarm_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        clearCache();
    }

    /**
     * key is not checked for emptiness; the result is whatever settings.contains reports for it.
     */
    public static boolean containsPref(Context context, String prefName, String key) {
        if (context == null || TextUtils.isEmpty(prefName)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return false;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.contains(key);
    }

    /**
     * defaultValue is passed to getPrefByType as a type name, not as a fallback value. For
     * example, with key "k" stored as int 5 and defaultValue "int", the result is "5". A missing
     * key or unknown type gives null, which is cached as null, so the next call reads the file
     * again. Concatenation turns it into the string "null".
     */
    public synchronized static String getValueAsString(Context context, String key, String defaultValue) {
        // A cache hit wins even when saveAlarm* or removeAlarmPref has since changed the file,
        // because only putAlarmValue and clearAlarmPrefs keep the cache in step.
        Object value = getCachedObject(key);
        if (value == null) {
            value = getPrefByType(context, "shared_prefs_alarm_app", key, defaultValue);
            cacheValue(key, value);
        }
        return "" + value;
    }

    /**
     * Returns null rather than an empty map on invalid arguments, so callers must check for it.
     */
    public static Map<String, ?> getAllPrefs(Context context, String prefsName) {
        if (context == null || TextUtils.isEmpty(prefsName)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return null;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getAll();
    }

    /**
     * Returns defaultValue rather than 0 when the file has no entries.
     */
    public static int getPrefCount(Context context, String prefsName, int defaultValue) {
        if (context == null || TextUtils.isEmpty(prefsName)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map<String, ?> allPrefs = settings.getAll();
        if (!allPrefs.isEmpty()) {
            return allPrefs.size();
        }
        return defaultValue;
    }

    /**
     * All typed getters share this shape: invalid arguments log a warning and return defaultValue,
     * as does a missing key. SharedPreferences throws ClassCastException if the key holds a value
     * of another type.
     */
    public static boolean getBooleanPref(Context context, String prefName, String key, boolean defaultValue) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean getAlarmBoolean(Context context, String key, boolean defaultValue) {
        return getBooleanPref(context, "shared_prefs_alarm_app", key, defaultValue);
    }

    /**
     * Returns null for no cache, a reclaimed map, an absent key or a cached null, and callers
     * cannot tell these apart.
     */
    public static Object getCachedObject(String key) {
        Object result = null;
        if (cache != null) {
            Map<String, Object> cachedMap = cache.get();
            if (cachedMap != null) {
                result = cachedMap.get(key);
            }
        }
        return result;
    }

    public static float getFloatPref(Context context, String prefName, String key, float defaultValue) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    /**
     * type is matched case-insensitively and only once containsPref confirms the key exists. An
     * unknown type or a missing key yields null. A type that does not match the stored value makes
     * the SharedPreferences getter throw ClassCastException.
     */
    public static Object getPrefByType(Context context, String prefName, String key, String type) {
        if (containsPref(context, prefName, key)) {
            if (type.equalsIgnoreCase("string")) {
                return getStringPref(context, prefName, key, null);
            }
            if (type.equalsIgnoreCase("boolean")) {
                return getBooleanPref(context, prefName, key, false);
            }
            if (type.equalsIgnoreCase("int")) {
                return getIntPref(context, prefName, key, 0);
            }
            if (type.equalsIgnoreCase("long")) {
                return getLongPref(context, prefName, key, 0L);
            }
            if (type.equalsIgnoreCase("float")) {
                return getFloatPref(context, prefName, key, 0.0f);
            }
            if (type.equalsIgnoreCase("string_set")) {
                return AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE).getStringSet(key, null);
            }
        }
        return null;
    }

    public static int getIntPref(Context context, String prefName, String key, int defaultValue) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static int getAlarmInt(Context context, String key, int defaultValue) {
        return getIntPref(context, "shared_prefs_alarm_app", key, defaultValue);
    }

    public static long getLongPref(Context context, String prefName, String key, long defaultValue) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static long getAlarmLong(Context context, String key, long defaultValue) {
        return getLongPref(context, "shared_prefs_alarm_app", key, defaultValue);
    }

    /**
     * -1 means no schedule id has been saved yet.
     */
    public static long getLastNoticeScheduleId(Context context) {
        return getLongPref(context, "shared_prefs_alarm_app", "last_set_next_notice_schedule_id", -1);
    }

    public static String getStringPref(Context context, String prefName, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return defaultValue;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static String getAlarmString(Context context, String key, String defaultValue) {
        return getStringPref(context, "shared_prefs_alarm_app", key, defaultValue);
    }


    public static boolean isDefaultCityInited(Context context) {
        return 1 == getIntPref(context, "global_clock_prefs", "default_city_inited", 0);
    }

    /**
     * Applies asynchronously through saveBooleanWithOptions, which always logs the key and value.
     */
    public static void saveBoolean(Context context, String prefName, String key, boolean value) {
        saveBooleanWithOptions(context, prefName, key, value, false);
    }

    public static void saveBooleanWithOptions(Context context, String prefName, String key, boolean value, boolean commit) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        Logger.debug("PrefUtils", "bool key:" + key + "; value:" + value + "; commit:" + commit);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void saveAlarmBoolean(Context context, String key, boolean value) {
        saveBoolean(context, "shared_prefs_alarm_app", key, value);
    }

    public static void saveInt(Context context, String prefName, String key, int value) {
        saveIntWithOptions(context, prefName, key, value, false);
    }

    /**
     * Same checks and commit/apply choice as saveBooleanWithOptions, and it always logs.
     */
    public static void saveIntWithOptions(Context context, String prefName, String key, int value, boolean commit) {
        if (context == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) {
            Logger.warn("PrefUtils", "Param illegal!");
            return;
        }
        SharedPreferences settings = AlarmActionDispatcher.getStorageContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        Logger.debug("PrefUtils", "int key:" + key + "; value:" + value + "; commit:" + commit);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void saveAlarmInt(Context context, String key, int value) {
        saveInt(context, "shared_prefs_alarm_app", key, value);
    }

    /**
     * Always logs and applies, by calling saveLongWithOptions with commit false and shouldLog
     * true.
     */
    public static void saveLong(Context context, String prefName, String key, long value) {
        saveLongWithOptions(context, prefName, key, value, false, true);
    }
}
