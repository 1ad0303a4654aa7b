/*
 * Deletes a file by path and announces a remade city database by notifying its content URI.
 */
package storage;

import android.content.Context;

import java.io.File;

import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * File steps of the city database.
 */
public class DbFileUtils {
    private static final String TAG = "DbFileUtils";

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A file that does not exist counts as deleted; only a failed delete of an existing file
        // returns false and is logged.
        boolean deleted = !file.exists() || file.delete();
        if (!deleted) {
            Logger.warn(TAG, "cannot delete " + path);
        }
        return deleted;
    }

    /** The city database is (re)made: whoever shows cities reads them again. */
    public static void onDatabaseReady(Context context) {
        context.getContentResolver().notifyChange(AlarmContract.NewCitiesColumns.newCitiesUri, null);
    }
}
