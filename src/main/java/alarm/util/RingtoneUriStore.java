/*
 * Records which copied ringtone file belongs to which URI in a preferences file, with the file
 * name as key and the URI string as value.
 */
package alarm.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import log.Logger;

public class RingtoneUriStore {
    public static String getFileNameFromUri(Context context, Uri ringUri) {
        String result = null;
        if (ringUri == null) {
            return result;
        }
        String uri = ringUri.toString();

        Map<String, ?> data = null;
        try {
            data = PrefUtils.getAllPrefs(context, "fbe_ringtone_map_pref");
        } catch (Exception e) {
            Logger.error("FbeRingtonePrefUtils", "getAll error: " + e.getMessage());
        }

        if (data == null || data.isEmpty()) {
            Logger.debug("FbeRingtonePrefUtils", "data is null ");
            return result;
        }

        Set<? extends Map.Entry<String, ?>> datas = data.entrySet();
        for (Map.Entry<String, ?> entry : datas) {
            // A reverse lookup over all entries: the first key whose value equals the URI wins,
            // and if several names hold the same URI the map's iteration order decides; a null
            // URI, read error or empty map gives null.
            if (uri.equals(entry.getValue())) {
                result = entry.getKey();
                break;
            }

        }
        return result;

    }

    public static void saveRingtoneData(Context context, Uri uri, String name) {
        Logger.debug("FbeRingtonePrefUtils", "putRingtoneData uri : " + uri + "  fileName: " + name);
        if (TextUtils.isEmpty(name) || uri == null) {
            return;
        }
        // Saving an existing name replaces its URI; an empty name or a null URI writes nothing.
        PrefUtils.saveString(context, "fbe_ringtone_map_pref", name, uri.toString());
    }
}
