/*
 * Singleton city cache guarded by locking on the map itself. getAllCities always reads the store
 * and overwrites the entry for the current locale, refresh replaces every entry, and clear empties
 * the map.
 */
package worldclock;

import android.content.Context;

import com.oplus.alarmclock.AlarmClockApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;

/**
 * The per-locale cache of the added cities (city locale -> cities in sort order), read by the widget.
 */
public class CityRepository {
    private static final CityRepository INSTANCE = new CityRepository();
    /**
     * Every write here locks on this map, so code in this package that reads it must lock on it
     * too to see a whole update.
     */
    final Map<String, ArrayList<CityInfo>> cache = new HashMap<>();

    public static CityRepository getInstance() {
        return INSTANCE;
    }

    /** The added cities of the current locale, read from the store; the cache keeps the result. */
    public List<CityInfo> getAllCities() {
        Context context = AlarmClockApplication.getInstance();
        ArrayList<CityInfo> cities = CityUtils.getAllCities(context);
        synchronized (cache) {
            cache.put(CityUtils.toCityLocale(Locale.getDefault()), cities);
        }
        return cities;
    }

    /** Reloads the added cities of every locale. */
    public void refresh() {
        // The cities are loaded before the lock is taken, so the slow store read does not block
        // other users; the swap then happens in one locked step.
        HashMap<String, ArrayList<CityInfo>> all = CityUtils.getAllLanguageCities(AlarmClockApplication.getInstance());
        synchronized (cache) {
            cache.clear();
            cache.putAll(all);
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
