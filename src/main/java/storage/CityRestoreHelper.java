/*
 * Reads legacy city entries by index, starting at 0 and stopping at the first missing city_id_
 * key. It keeps only entries with a positive id, marks each with flag 1, and gives it the next
 * sort order.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.alarm.data.CityDatabaseHelper;

/**
 * Collects the city states kept by an older version of the app, to be written into a fresh copy of the city
 * database: the cities it stored in its preferences as city_name_&lt;i&gt; / city_id_&lt;i&gt;, in that order.
 */
public class CityRestoreHelper {
    public static final String LEGACY_PREFS = "global_clock_prefs";

    public static List<CityDatabaseHelper.CityRecord> getCityRecords(Context context, SQLiteDatabase alarmsDb) {
        List<CityDatabaseHelper.CityRecord> records = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
        // The indices must be contiguous: a gap ends the scan, and any entries after it are not
        // read.
        for (int i = 0; sp.contains("city_id_" + i); i++) {
            CityDatabaseHelper.CityRecord record = new CityDatabaseHelper.CityRecord(context, sp, i);
            if (record.cityId > 0) {
                record.flag = 1;
                // sortOrder counts kept records only. Example: indices 0, 1 and 2 where index 1
                // has a non-positive id give sort orders 0 and 1.
                record.sortOrder = records.size();
                records.add(record);
            }
        }
        return records;
    }
}
