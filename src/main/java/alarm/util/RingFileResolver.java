package alarm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import log.Logger;

/**
 * Turns ring URIs into the files behind them.
 */
public class RingFileResolver {
    private static final String TAG = "RingFileResolver";

    /** The file of a file: or media content: ring URI, or "" when it has none. */
    public static String getRingPath(Context context, String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return "";
        }
        Uri uri = Uri.parse(uriString);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "getRingPath " + uriString + ": " + e.getMessage());
            }
        }
        return "";
    }

    /** The system's weather alarm sound of that file name, or "" when the system has none. */
    public static String getWeatherRingPath(Context context, String name) {
        File file = new File(new File(Environment.getRootDirectory(), "media/audio/alarms"), name);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /** A ring that ships with the system (media/internal, or a file under the system folder). */
    public static boolean isInternalRingtone(Uri ring) {
        if (ring == null) {
            return false;
        }
        if ("file".equals(ring.getScheme()) && ring.getPath() != null) {
            return ring.getPath().startsWith(Environment.getRootDirectory().getAbsolutePath());
        }
        return MediaStore.AUTHORITY.equals(ring.getAuthority()) && !ring.getPathSegments().isEmpty()
                && "internal".equals(ring.getPathSegments().get(0));
    }
}
