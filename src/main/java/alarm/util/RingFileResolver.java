package alarm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import log.Logger;

/**
 * Turns ring URIs into the files behind them: a ring's file path (for the linear motor, which plays the file
 * itself), the path of a weather alarm sound, and whether a ring is one of the system's built-in sounds.
 */
public final class RingFileResolver {
    private static final String TAG = "RingFileResolver";
    /** Where the system keeps the weather alarm sounds. */
    private static final String WEATHER_RING_DIR = "/system/media/audio/alarms/weather/";

    private RingFileResolver() {
    }

    /** The file of a weather sound by name ("weather_alarm_rain" or "weather_alarm_rain.ogg"), or "". */
    public static String getWeatherRingPath(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String file = name.endsWith(".ogg") ? name : name + ".ogg";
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
        if ("file".equals(ring.getScheme())) {
            return ring.getPath() == null ? "" : ring.getPath();
        }
        if (!"content".equals(ring.getScheme())) {
            return "";
        }
        try (Cursor c = context.getContentResolver().query(ring, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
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
}
