/*
 * Each operation maps the URI to a code, with even codes for a whole table and odd codes for one
 * row. It then picks the database, turns the code into a real table name, adds the row id to the
 * selection for odd codes and runs the call. new_cities is read from a separately opened cities.db
 * and every other table uses alarms.db. When the database can't be had, query and insert return
 * null and update and delete return 0. Calls that change rows then go through notifyChange.
 */
package com.oplus.alarmclock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.data.CityDatabaseHelper;

import alarm.AlarmDbHelper;

/**
 * The clock's data for this app and for other apps, at content://com.coloros.alarmclock.alarmclock/
 * with the tables of app.alarm.data.AlarmContract (alarm.db tables; new_cities is the all_cities
 * table of cities.db). "path/#" addresses one row. Every change notifies the table URI, unless the
 * URI was made by buildUnNotifyUri. An unknown path throws IllegalArgumentException("Unknown URL").
 */
public class ClockProvider extends ContentProvider {
    public static final String AUTHORITY = "com.coloros.alarmclock.alarmclock";
    private static final String PARAM_NOTIFY = "notify";
    /**
     * The index of a name sets its codes: timers is at index 2, so "timers" gives 4 and "timers/5"
     * gives 5.
     */
    private static final String[] TABLES = {"alarm", "alarms_temp", "timers", "timers_temp", "timer_schedule",
            "alarms_repeat", "alarm_repeat_temp", "alarm_holiday", "alarm_ring", "settings", "major_holidays",
            "settings_temp", "schedules", "alarm_schedule_temp", "schedule_change", "new_cities"};
    private static final String CITIES_TABLE = "all_cities";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i * 2);
            MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    private ClockDatabaseHelper mHelper;
    /**
     * Opened lazily and reused until it is closed.
     */
    private SQLiteDatabase mCitiesDb;

    /** The same URI, whose changes through this provider notify no observer. */
    public static Uri buildUnNotifyUri(Uri uri) {
        // For example .../alarm becomes .../alarm?notify=false; the parameter is stripped again
        // before any notification or returned URI.
        return uri.buildUpon().appendQueryParameter(PARAM_NOTIFY, "false").build();
    }

    @Override
    public boolean onCreate() {
        mHelper = new ClockDatabaseHelper(getContext());
        AlarmDbHelper.init(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        // UriMatcher yields NO_MATCH, which is -1, for unknown paths, and "#" takes only digits,
        // so "alarm/abc" throws too.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return code;
    }

    private static String table(int code) {
        // code / 2 undoes the numbering: code 5 gives index 2, which is timers.
        String name = TABLES[code / 2];
        // schedule_change is a second name for schedules and reads and writes the same rows.
        if ("schedule_change".equals(name)) {
            return "schedules";
        }
        return "new_cities".equals(name) ? CITIES_TABLE : name;
    }

    private static String where(Uri uri, int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        // For "alarm/7" with the selection "enabled=1 OR snooze=1" this gives "_id=? AND
        // (enabled=1 OR snooze=1)"; the parentheses keep the OR from escaping the id test.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** The row id of a /# uri goes first, as the parameter of where's "_id=?". */
    private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        // With the args {"1"} and "alarm/7" the result is {"7", "1"}, which matches the order of
        // the placeholders.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private SQLiteDatabase database(int code, boolean write) {
        if (CITIES_TABLE.equals(table(code))) {
            return openCitiesDatabase();
        }
        return write ? mHelper.getWritableDatabase() : mHelper.getReadableDatabase();
    }

    /** cities.db beside alarms.db, which CityDatabaseHelper fills from the assets; null before that. */
    protected SQLiteDatabase openCitiesDatabase() {
        if (mCitiesDb == null || !mCitiesDb.isOpen()) {
            // CityDatabaseHelper (area cities) copies cities.db from the assets when it is missing, damaged or old
            mCitiesDb = new CityDatabaseHelper(getContext(), mHelper.getWritableDatabase()).getWritableDatabase();
        }
        return mCitiesDb;
    }

    private void notifyChange(Uri uri) {
        // the alarm list that AlarmDbHelper keeps is stale after any change of the alarm table
        AlarmDbHelper.resetCache();
        // Only the exact value "false" silences the change; any other value, or none, notifies.
        if (!"false".equals(uri.getQueryParameter(PARAM_NOTIFY))) {
            // The query is removed, so the notified URI is the same one that query sets on its
            // cursors.
            Uri plain = uri.buildUpon().clearQuery().build();
            getContext().getContentResolver().notifyChange(plain, null);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        SQLiteDatabase db = database(code, false);
        // cities.db may not be available, and then no cursor is returned.
        if (db == null) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(code));
        Cursor cursor = qb.query(db, projection, where(uri, code, selection), whereArgs(uri, code, selectionArgs), null, null, sortOrder);
        if (cursor != null) {
            // Registered without the query, so a cursor read through a ?notify=false URI still
            // follows changes to the table.
            cursor.setNotificationUri(getContext().getContentResolver(), uri.buildUpon().clearQuery().build());
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int code = match(uri);
        // For example "alarm/3" gives "vnd.android.cursor.item/alarm"; schedule_change keeps its
        // own name here even though it reads schedules.
        String kind = code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/";
        return kind + TABLES[code / 2];
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = database(code, true);
        if (db == null) {
            return null;
        }
        long rowId = db.insert(table(code), null, values == null ? new ContentValues() : values);
        // db.insert returns -1 when the row is rejected; then no URI is returned and nobody is
        // notified.
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        // The id is added to the URI without its query, e.g. row 12 inserted through
        // alarm?notify=false gives .../alarm/12.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = database(code, true);
        int count = db == null ? 0 : db.delete(table(code), where(uri, code, selection), whereArgs(uri, code, selectionArgs));
        // A change of zero rows notifies nobody.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = database(code, true);
        int count = db == null ? 0 : db.update(table(code), values, where(uri, code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
