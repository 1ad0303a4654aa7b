/*
 * Every call reads one private SharedPreferences file. The preference name comes from the URI
 * through longName, and anything that is not a long path is ignored, with null or 0 returned.
 * Writes use apply, so the new value is in memory at once and reaches disk later. query never
 * returns data.
 */
package com.oplus.alarmclock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Long preferences shared across the app's processes (SpContentHelper). Both URI shapes name the
 * preference in path segment 1: getType(CONTENT_URI/long/name) returns the stored value as a decimal
 * string, or null when there is none; update(CONTENT_URI/long/name/1, {value}) stores it.
 */
public class SPContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.alarmclock.spprovider";
    public static final String CONTENT_URI = "content://" + AUTHORITY;
    private static final String PREFS = "sp_content_provider";
    private static final String TYPE_LONG = "long";

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The preference name, or null when the URI is not CONTENT_URI/long/name[/row]. */
    private static String longName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For .../long/x/1 the segments are long, x and 1, so the name is x; a path with one
        // segment gives null.
        return segments.size() >= 2 && TYPE_LONG.equals(segments.get(0)) ? segments.get(1) : null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String name = longName(uri);
        // contains is checked first, so a stored 0 returns "0" while a missing value returns null.
        if (name == null || !prefs().contains(name)) {
            return null;
        }
        return String.valueOf(prefs().getLong(name, 0L));
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        String name = longName(uri);
        // getAsLong also parses text, so "42" stores 42, while text that is not a number yields
        // null and nothing is stored.
        if (name == null || values == null || values.getAsLong("value") == null) {
            return 0;
        }
        prefs().edit().putLong(name, values.getAsLong("value")).apply();
        return 1;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Same as update; on success the URI passed in is returned unchanged.
        return update(uri, values, null, null) > 0 ? uri : null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String name = longName(uri);
        // Removing a missing name reports 0, and removing a stored one reports 1.
        if (name == null || !prefs().contains(name)) {
            return 0;
        }
        prefs().edit().remove(name).apply();
        return 1;
    }
}
