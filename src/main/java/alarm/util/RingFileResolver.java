/*
 * Resolves ring URIs without playing them. File URIs map straight to paths, media content URIs are
 * checked or read through the content resolver, and the default ring and vibration come from the
 * preferences file shared_prefs_alarm_app through PrefUtils. resolveRingName and resolveRingUri
 * share isPlayable and differ only in their fallback: an empty string versus the default ring.
 */
package alarm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

import log.Logger;

/**
 * Turns ring URIs into the files behind them: a ring's file path (for the linear motor, which plays the file
 * itself), the path of a weather alarm sound, and whether a ring is one of the system's built-in sounds.
 * For backups: the default alarm ring and vibration, and whether a backed-up ring still plays on this device.
 */
public final class RingFileResolver {
    private static final String TAG = "RingFileResolver";
    /** Where the system keeps the weather alarm sounds. */
    private static final String WEATHER_RING_DIR = "/system/media/audio/alarms/weather/";
    private static final String PREFS = "shared_prefs_alarm_app";
    private static final String KEY_DEFAULT_RING = "alarm_default_ring_uri";
    private static final String KEY_DEFAULT_VIBRATE = "alarm_default_vibrate_type";

    private RingFileResolver() {
    }

    /** The file of a weather sound by name ("weather_alarm_rain" or "weather_alarm_rain.ogg"), or "". */
    public static String getWeatherRingPath(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        // A name already ending in .ogg is kept as it is, so both spellings resolve to the same
        // file name.
        String file = name.endsWith(".ogg") ? name : name + ".ogg";
        // The app's files/weather copy takes precedence over the system directory; if neither
        // exists the result is "".
        File own = new File(new File(context.getFilesDir(), "weather"), file);
        if (own.exists()) {
            return own.getAbsolutePath();
        }
        File system = new File(WEATHER_RING_DIR, file);
        return system.exists() ? system.getAbsolutePath() : "";
    }

    /** The file path of a ring URI (a file URI, or a media row's data column), or "" when there is none. */
    public static String getRingPath(Context context, String uri) {
        if (uri == null || uri.isEmpty()) {
            return "";
        }
        Uri ring = Uri.parse(uri);
        // A file URI's path is returned without checking that the file exists.
        if ("file".equals(ring.getScheme())) {
            return ring.getPath() == null ? "" : ring.getPath();
        }
        // Any scheme other than file and content has no path here.
        if (!"content".equals(ring.getScheme())) {
            return "";
        }
        try (Cursor c = context.getContentResolver().query(ring, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            // A missing row, a null DATA value or a failing query all end in "".
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getRingPath " + uri + ": " + e.getMessage());
        }
        return "";
    }

    /** A sound of the system's internal media store (content://media/internal/...). */
    public static boolean isInternalRingtone(Uri uri) {
        return uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority()) && uri.getPath() != null
                && uri.getPath().startsWith("/internal/");
    }

    /**
     * The default ring of new alarms (alarm_default_ring_uri); when none is set, the system's default
     * alarm sound if systemFallback, else null.
     */
    public static Uri getDefaultRingUri(Context context, boolean systemFallback) {
        String saved = PrefUtils.getStringPref(context, PREFS, KEY_DEFAULT_RING, null);
        // An empty saved string counts as unset.
        if (!TextUtils.isEmpty(saved)) {
            return Uri.parse(saved);
        }
        return systemFallback ? Settings.System.DEFAULT_ALARM_ALERT_URI : null;
    }

    /** The default vibration type of new alarms (alarm_default_vibrate_type, 0 when unset). */
    public static int getDefaultVibrateType(Context context) {
        return PrefUtils.getIntPref(context, PREFS, KEY_DEFAULT_VIBRATE, 0);
    }

    /** The ring to back up: ring itself when it still plays on this device, else "". */
    public static String resolveRingName(String ring, Context context) {
        return isPlayable(context, ring) ? ring : "";
    }

    /**
     * The ring a restored alarm or timer gets: the backed-up ring when it plays on this device, else
     * (none, a missing file or media row) the default alarm ring.
     */
    public static String resolveRingUri(String ring, Context context) {
        if (isPlayable(context, ring)) {
            return ring;
        }
        Logger.info(TAG, "resolveRingUri " + ring + " -> default");
        // Never null here, since systemFallback true always yields a URI.
        return getDefaultRingUri(context, true).toString();
    }

    /** A file ring whose file exists, a media ring with its row, or any other ring (settings, Spotify). */
    private static boolean isPlayable(Context context, String ring) {
        if (TextUtils.isEmpty(ring)) {
            return false;
        }
        Uri uri = Uri.parse(ring);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        // Only media-store content URIs are looked up, and an existing row is enough. A failing
        // query counts as not playable, so resolveRingUri then falls back to the default ring.
        if ("content".equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    null, null, null)) {
                return c != null && c.moveToFirst();
            } catch (RuntimeException e) {
                Logger.warn(TAG, "isPlayable " + ring + ": " + e.getMessage());
                return false;
            }
        }
        // Any other scheme or authority is taken as playable without a check.
        return true;
    }
}
