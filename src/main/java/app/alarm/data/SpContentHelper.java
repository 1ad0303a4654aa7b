/*
 * Stores long values through SPContentProvider, keyed by name in the URI path, so they can be read
 * from any process through a ContentResolver. init must run first; until then reads return the
 * caller's default and writes do nothing. Reads go through getType, which carries the value back
 * as a string, and writes go through update on a URI ending in row id 1.
 */
package app.alarm.data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.oplus.alarmclock.provider.SPContentProvider;

import alarm.util.AlarmActionDispatcher;
import log.Logger;

/**
 * SpContentHelper
 */
public class SpContentHelper {

    /**
     * Appended to every write URI; reads do not include it.
     */
    public static final Long rowId = 1L;
    public static Context context;

    public static boolean isContextReady() {
        if (context == null) {
            Logger.debug("SPContentHelper", "context has not been initialed");
        }
        return context != null;
    }

    /**
     * Init
     */
    public static void init(Application application) {
        context = AlarmActionDispatcher.getAppContext(application);
    }

    /**
     * Get long
     */
    public static long getLong(String name, long defValue) {
        if (isContextReady()) {
            // The provider's getType answer is the stored value as text; a non-numeric string
            // makes Long.parseLong throw NumberFormatException.
            String stored = context.getContentResolver().getType(Uri.parse(SPContentProvider.CONTENT_URI + "/long/" + name));
            // Both a real null and the text "null" mean nothing is stored and return defValue.
            if (null != stored && !stored.equals("null")) {
                return Long.parseLong(stored);
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    /**
     * Put long
     */
    public static synchronized void putLong(String name, Long value) {
        if (isContextReady()) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // Example: name "foo" gives CONTENT_URI + "/long/foo/1". synchronized serializes
                // writes within this process; failures are only logged.
                Uri uri = ContentUris.withAppendedId(Uri.parse(SPContentProvider.CONTENT_URI + "/long/" + name), rowId);
                ContentValues values = new ContentValues();
                values.put("value", value);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                Logger.debug("SPContentHelper", "save name Long :" + e.getMessage());
            }
        }
    }
}
