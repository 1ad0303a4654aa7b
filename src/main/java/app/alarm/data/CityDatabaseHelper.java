/*
 * Keeps a read-mostly cities.db file in the same directory as the alarm database and repairs it on
 * startup. The constructor derives the file path from the alarm database path, copies a bundled
 * asset copy if the file is missing, probes it with a query, and rebuilds it when the probe fails
 * or when the version stored in shared preferences differs from DATABASE_CITY_VERSION. A rebuild
 * first reads the selected cities from the old file, deletes it, copies the asset again, applies
 * records restored from the alarm database in one transaction, and then writes the saved
 * selections back or posts the default cities. SQLiteOpenHelper's own create and upgrade callbacks
 * only log, so the schema and data come entirely from the asset. dbPath and dbDirectory are
 * static, shared by all instances, and must be set by the constructor before the static copy
 * methods run.
 */
package app.alarm.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.clock.ui.CityInfo;
import app.clock.ui.CityUtils;

import alarm.util.PrefUtils;
import alarm.util.AlarmActionDispatcher;
import alarm.util.AppStateUtils;

import storage.CityRestoreHelper;
import storage.DbFileUtils;

import log.Logger;

/**
 * this class is used to create cities database.
 */
public class CityDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Compared with the value saved in preferences; any mismatch forces a rebuild. It is also
     * handed to SQLiteOpenHelper, whose onUpgrade only logs.
     */
    private static final int DATABASE_CITY_VERSION = 1037;
    /**
     * Stripped from the alarm database path to get its directory, e.g. "/x/databases/alarms.db"
     * becomes "/x/databases/"; replace removes every occurrence, not just the suffix.
     */
    private static final String SPLIT_NAME = "alarms.db";
    private static final String DATABASE_CITY_NAME = "cities.db";
    private static final String TAG = "CityDatabaseHelper";

    /**
     * Numeric ids are appended directly, giving e.g. "city_id = 42".
     */
    private static final String WHERE_COLUMN_CITY_ID = "city_id = ";

    /**
     * preferences keys of the cities db version
     */
    private static final String PREFS_CITY_DB_VERSION = "city_db_version";
    /**
     * Key inside the preferences file named by PREFS_CITY_DB_VERSION.
     */
    private static final String PREFS_CITY_VERSION = "version";
    /**
     * Static and overwritten by each constructor, so all instances share one path.
     */
    public static String dbPath;
    public static String dbDirectory;
    public Context mContext;
    /**
     * Alarm database this helper reads restore records from and updates rings in; its path also
     * locates cities.db.
     */
    public SQLiteDatabase mDbAlarm;

    /**
     * set db dir path.
     */
    public static void setDbDirectory(String dbDirectory) {
        CityDatabaseHelper.dbDirectory = dbDirectory;
    }

    /**
     * create database
     */
    public CityDatabaseHelper(Context context, SQLiteDatabase db) {
        // Passes the application context so the helper does not hold a shorter-lived context.
        super(AlarmActionDispatcher.getAppContext(context), DATABASE_CITY_NAME, null, DATABASE_CITY_VERSION);
        mContext = AlarmActionDispatcher.getAppContext(context);
        this.mDbAlarm = db;
        String alarmsDirectory = db.getPath().replace(SPLIT_NAME, "");
        setDbDirectory(alarmsDirectory);
        dbPath = dbDirectory + DATABASE_CITY_NAME;
        Logger.debug(TAG, "CityDatabaseHelper: clock db file path: " + mDbAlarm.getPath() + ", city: " + dbPath);
        // Locks on the class because dbPath is static and the init steps delete and copy files, so
        // two constructors cannot rebuild the file at once; onDatabaseReady runs only after init
        // finishes.
        synchronized (CityDatabaseHelper.class) {
            initDefaultDatabase();
            DbFileUtils.onDatabaseReady(context);
        }
    }

    /**
     * copy the default cities.db from the assets to the database directory.
     */
    public static boolean copyDefaultDbFile(Context context) {
        // A null context returns false without attempting a copy.
        if (context == null) {
            return false;
        }
        boolean isCopySuccess = false;
        try {
            long nowtime = System.currentTimeMillis();
            // An IOException, such as a missing asset from AssetManager.open, is caught below and
            // leaves the result false.
            isCopySuccess = copyAssetDb(AlarmActionDispatcher.getAppContext(context));
            long costTime = System.currentTimeMillis() - nowtime;
            Logger.debug(TAG, "CopyDefaultDbFile cost: " + costTime + " ms, success: " + isCopySuccess);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isCopySuccess;
    }

    /**
     * delete cities db and its shm and wal files.
     */
    public final void deleteDbFiles() {
        // SQLite keeps its journal in these sidecar files; deleting them with the main file keeps
        // no journal from the old database beside the fresh copy.
        String shmPath = dbPath + "-shm";
        String walPath = dbPath + "-wal";
        DbFileUtils.deleteFile(dbPath);
        DbFileUtils.deleteFile(shmPath);
        DbFileUtils.deleteFile(walPath);
    }

    public final int getDbVersion(Context context) {
        // Defaults to 0 when nothing has been saved, which differs from DATABASE_CITY_VERSION, so
        // a first run counts as an upgrade.
        return PrefUtils.getIntPref(context,
                PREFS_CITY_DB_VERSION, PREFS_CITY_VERSION, 0);
    }

    /**
     * copy the asset db to the database directory.
     * Returns false only when the asset could not be opened; copy errors are logged.
     */
    public static boolean copyAssetDb(Context appCtx) throws IOException {
        // AssetManager.open throws IOException when the asset cannot be opened; the exception
        // propagates to the caller.
        InputStream in = appCtx.getAssets().open(DATABASE_CITY_NAME);
        if (in == null) {
            return false;
        }

        byte[] buff = new byte[8192];
        OutputStream myOutput = null;
        File destFile = new File(dbPath);
        try {
            // createNewFile succeeds only when no file exists, so an existing cities.db is left
            // untouched and the method still returns true; callers delete the file first when they
            // need a fresh copy.
            if (destFile.createNewFile()) {
                Logger.debug(TAG, "copy database file.");
                myOutput = new FileOutputStream(destFile);
                // transfer bytes from the inputfile to the outputfile
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = in.read(buff)) > 0) {
                    myOutput.write(buff, 0, length);
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "copyDataFile error!");
            e.printStackTrace();
        } finally {
            // Close the streams
            if (myOutput != null) {
                myOutput.flush();
                myOutput.close();
            }
            in.close();
        }
        // True here means the asset opened, not that bytes were written.
        return true;
    }

    /*
       * (non-Javadoc)
       * @see
       * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.
       * SQLiteDatabase)
       */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /*
       * (non-Javadoc)
       * @see
       * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
       * .SQLiteDatabase, int, int)
       */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Real upgrades are driven by isUpgrade and the preference version, not by this callback.
        Logger.info(TAG, "Upgrading cities database from version " + oldVersion + " to "
                + newVersion);
    }

    /*
       * (non-Javadoc)
       * @see android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database
       * .sqlite.SQLiteDatabase, int, int)
       */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onDowngrade cities database from version " + oldVersion + " to "
                + newVersion);
    }

    /**
     * Query the cities selected.
     */
    @SuppressLint("Range")
    public final ArrayList<CityInfo> getSelectedCities() {
        // Opens its own read-only connection per call instead of the helper's connection. flag=1
        // selects the chosen cities, and the en_US filter reads each city from one locale's rows.
        Logger.debug(TAG, "getSelectedCity start");
        ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
        Cursor c = null;
        SQLiteDatabase citiesDb = null;
        try {
            // A missing or corrupt file throws SQLiteException, a subclass of SQLException, so the
            // method returns an empty list.
            citiesDb = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY);

            // Setup the query column mapping
            c = citiesDb.rawQuery("SELECT _id, city_id, sort_order  FROM all_cities WHERE flag=1 AND locale='en_US'",
                    null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    CityInfo resultItem = new CityInfo();
                    resultItem
                            .setCityId(c.getInt(c.getColumnIndex("city_id")));
                    resultItem.setSortPos(c.getInt(c.getColumnIndex("sort_order")));
                    // When mapping applies, ids found in the map are replaced and ids absent from
                    // it are kept as read.
                    if (AppStateUtils.shouldMapCityIds(mContext)) {
                        HashMap<Integer, Integer> map = CityUtils.getCityIdMapping();
                        if (map.containsKey(resultItem.getCityId())) {
                            resultItem.setCityId(map.get(resultItem.getCityId()));
                        }
                    }
                    Logger.debug(TAG, "getSelectedCity add city : " + resultItem.getCityId());
                    cityList.add(resultItem);
                }
            }
        } catch (SQLException e) {
            Logger.debug(TAG, "getSelectedCity error " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (citiesDb != null) {
                citiesDb.close();
            }
        }
        return cityList;
    }

    public final boolean recreateDatabase() {
        // On success, restore records from the alarm database are applied to the new copy and
        // alarm rings are updated; on failure any existing file is deleted so the next check
        // starts fresh.
        boolean copySuccess = copyDefaultDbFile(mContext);
        if (copySuccess) {
            List<CityRecord> cityList = CityRestoreHelper.getCityRecords(mContext, mDbAlarm);
            // The helper's writable connection is not closed here.
            SQLiteDatabase db = getWritableDatabase();
            updateDefaultCitiesInfo(db, cityList);
            SpotifyRingUtils.updateAlarmRings(mDbAlarm);
        } else {
            File file = new File(dbPath);
            if (file.exists()) {
                boolean deleteSuccess = file.delete();
                if (!deleteSuccess) {
                    Logger.error(TAG,
                            "Delete corrupt db file: " + dbPath + " failed!");
                }
            }
        }
        // Saved even when the copy failed, so a later isUpgrade check will not retry; only a
        // missing or failing file triggers another rebuild.
        updateDbVersion(mContext, DATABASE_CITY_VERSION);
        return copySuccess;
    }

    public final void initDefaultDatabase() {
        File file = new File(dbPath);
        // A missing file gets one retry if the first recreation fails.
        if (!file.exists()) {
            Logger.debug(TAG, "initDefaultDatabase: Db file not exist, create it.");
            boolean createSuccess = recreateDatabase();
            if (!createSuccess) {
                Logger.debug(TAG, "initDefaultDatabase: init failed, try again.");
                recreateDatabase();
            }
        }

        // Example: stored version 1036 against 1037 makes isUpgrade true even for a valid file, so
        // it is rebuilt and recreateDatabase saves 1037, making the next start skip this branch.
        boolean isDbInit = checkDbFile();
        if (!isDbInit || isUpgrade(mContext)) {
            // Read before deleteDbFiles, because the selections live only in the old file; an
            // unreadable file yields an empty list, and the defaults are posted instead.
            ArrayList<CityInfo> cityInfos = getSelectedCities();
            Logger.warn(TAG, "initDefaultDatabase: Db file error, recreate the db.");
            deleteDbFiles();

            boolean initSucc = recreateDatabase();
            boolean isInitSelectCity = cityInfos != null && cityInfos.size() > 0;
            if (initSucc) {
                Logger.debug(TAG,
                        "initDefaultDatabase: Db file error, recreate success, init selected city.");
                if (isInitSelectCity) {
                    initSelectedCity(cityInfos);
                } else {
                    // Posted so that the default cities go through the provider after this helper, which
                    // the provider is still building, is ready.
                    new Handler(Looper.getMainLooper()).post(() -> CityUtils.addDefaultCity(mContext));
                }
            } else {
                Logger.error(TAG, "initDefaultDatabase: Db file error, cannot recreate success, " +
                        "check if there is something wrong with the system!");
            }
        }
    }

    public final void initSelectedCity(ArrayList<CityInfo> cityInfos) {
        Logger.debug(TAG, "initSelectedCity start");
        SQLiteDatabase db = null;
        // Empty or null input returns before any database is opened.
        if (cityInfos == null || cityInfos.size() == 0) {
            return;
        }
        try {
            db = getWritableDatabase();
            if (db != null) {
                for (int i = 0; i < cityInfos.size(); i++) {
                    int cityId = cityInfos.get(i).getCityId();
                    // Example: sort position 3 and city id 42 give "UPDATE all_cities SET flag=1,
                    // sort_order = 3 WHERE city_id = 42".
                    String sql = "UPDATE all_cities SET flag=1, sort_order = " + cityInfos.get(i).getSortPos()
                            + " WHERE " + WHERE_COLUMN_CITY_ID + cityId;
                    Logger.debug(TAG, "initSelectedCity SQL: " + sql);
                    db.execSQL(sql);
                }
            }
        } catch (Exception e) {
            // A failing statement stops the loop, so cities after it are not restored; earlier
            // updates stay applied since no transaction is used.
            Logger.error(TAG, "initSelectedCity error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Closes the helper's writable database; a later getWritableDatabase call reopens
                // it.
                db.close();
            }
        }
    }

    /**
     * check db version is update or not.
     */
    public final boolean isUpgrade(Context context) {
        boolean isUpgrade = false;
        int oldVersion = getDbVersion(context);
        Logger.info(TAG, "isUpgrade oldVersion:" + oldVersion
                + ",newVersion:" + CityDatabaseHelper.DATABASE_CITY_VERSION);
        // Any difference counts, so a lower stored version also triggers a rebuild.
        if (oldVersion != CityDatabaseHelper.DATABASE_CITY_VERSION) {
            isUpgrade = true;
        }
        return isUpgrade;
    }

    /**
     * save db version to shared preferences.
     */
    public final void updateDbVersion(Context context, int newVersion) {
        Logger.info(TAG, "updateDbVersion newVersion:" + newVersion);
        PrefUtils.saveInt(context,
                PREFS_CITY_DB_VERSION, PREFS_CITY_VERSION, newVersion);
    }

    /**
     * check the db file is valid or not.
     */
    public final boolean checkDbFile() {
        // Serves as the validity probe: naming every expected column makes a missing table or
        // column throw and return false, and the file must also hold at least one row with flag2=0
        // and locale 'sr_RS_#Latn'.
        boolean hasData = false;
        SQLiteDatabase citiesDb = null;
        Cursor cursor = null;
        try {
            citiesDb = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY);

            // Setup the query column mapping
            cursor = citiesDb.rawQuery(
                    "SELECT _id, city_id, name, first_letter, city_index, timezone_id, raw_offset, latitude, longitude, first_spell, full_spell, flag, flag2, sort_order, pos, locale, region, continent, country FROM all_cities WHERE flag2=0 AND locale='sr_RS_#Latn'",
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                hasData = true;
            }
            Logger.debug(TAG, "checkDbFile END, hasData: " + hasData);
        } catch (SQLException e) {
            Logger.debug(TAG, "checkDbFile:[SELECT _id, city_id, name, first_letter, city_index, timezone_id, raw_offset, latitude, longitude, first_spell, full_spell, flag, flag2, sort_order, pos, locale, region, continent, country FROM all_cities WHERE flag2=0 AND locale='sr_RS_#Latn']");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (citiesDb != null) {
                citiesDb.close();
            }
        }
        return hasData;
    }

    /**
     * update db info with transaction.
     */
    public static void updateDefaultCitiesInfo(SQLiteDatabase db, List<CityRecord> cityList) {
        // Null or empty input, or a null database, makes this a no-op.
        if (cityList == null || cityList.isEmpty() || db == null) {
            return;
        }

        long nowtime = System.currentTimeMillis();
        try {
            // One transaction for all rows: an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every update made so far.
            db.beginTransaction();
            for (CityRecord city : cityList) {
                // Placeholders are bound in the order getUpdateArgs returns them.
                db.execSQL("UPDATE all_cities SET flag = ?, flag2= ?, pos = ?, sort_order= ?  WHERE city_id = ?",
                        getUpdateArgs(city));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        long costTime = System.currentTimeMillis() - nowtime;
        Logger.debug(TAG, "UpdateDefaultCitiesInfo cost: " + costTime + " ms.");
    }

    public static String[] getUpdateArgs(CityRecord city) {
        // Order must match the placeholders: flag, flag2, pos, sort_order, then city_id. Example:
        // CityRecord(42, 1, 0, 3, 2) gives {"1", "0", "2", "3", "42"}.
        return new String[] { String.valueOf(city.getFlag()), String.valueOf(city.getFlag2()), String
                .valueOf(city.getPos()),
                String.valueOf(city.getSortOrder()), String.valueOf(city.getCityId()) };
    }

    /**
     * Values for one all_cities update row, keyed by city id.
     */
    public static class CityRecord {
        public String cityName;
        public int cityId;
        public int flag;
        public int flag2;
        public int sortOrder;
        public int pos;

        /**
         * Reads keys "city_name_<index>" and "city_id_<index>", e.g. index 2 reads "city_id_2".
         * That value names a string resource whose text is the numeric id; an unknown resource
         * leaves cityId at 0.
         */
        public CityRecord(Context context, SharedPreferences sp, int index) {
            cityName = sp.getString("city_name_" + index, "");
            String colName = "city_id_" + index;
            String colValue = sp.getString(colName, "");
            int resId = context.getResources().getIdentifier(colValue, "string", context.getPackageName());
            if (resId != 0) {
                int id = -1;
                try {
                    // A parse failure leaves id at -1, which is then passed to the region mapping.
                    id = Integer.parseInt(context.getString(resId));
                } catch (Exception e) {
                    Logger.error(TAG, "op city error " + e.getMessage());
                }
                int newCityId = CityUtils.mapCityIdForRegion(context, id);
                // -1 from the mapping means no regional replacement, so the parsed id is kept.
                if (newCityId != -1) {
                    cityId = newCityId;
                } else {
                    cityId = id;
                }
            }
            // Prefs-built records always clear the flags and positions, so applying them deselects
            // the city.
            this.flag2 = 0;
            this.pos = 0;
            this.flag = 0;
            this.sortOrder = 0;
        }

        /**
         * Leaves cityId at 0, so an update built from this record matches only a row with city_id
         * 0.
         */
        public CityRecord(String cityName, int flag1, int flag2, int sort, int pos) {
            this.cityName = cityName;
            this.flag = flag1;
            this.flag2 = flag2;
            this.sortOrder = sort;
            this.pos = pos;
        }

        public CityRecord(int cityId, int flag1, int flag2, int sort, int pos) {
            this.cityId = cityId;
            this.flag = flag1;
            this.flag2 = flag2;
            this.sortOrder = sort;
            this.pos = pos;
        }

        public String getCityName() {
            return cityName;
        }

        public int getCityId() {
            return cityId;
        }

        public int getFlag() {
            return flag;
        }

        public int getFlag2() {
            return flag2;
        }

        public int getPos() {
            return pos;
        }

        public int getSortOrder() {
            return sortOrder;
        }
    }
}
