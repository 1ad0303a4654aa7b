/*
 * Keeps private copies of alarm ringtone files in a "rings" directory obtained from
 * AlarmActionDispatcher's storage context, and removes them when no enabled alarm needs them. The
 * static RING_FILE_DIR is resolved lazily by initRingDir and shared by the methods and tasks here.
 * Copy and delete work runs in AsyncTask subclasses that hold a weak application context.
 * RingtoneUriStore records which copied file name belongs to which ringtone URI, and lookup and
 * cleanup both go through that record. Copy and delete entry points do nothing unless
 * isFbeSupported is true.
 */
package alarm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import alarm.Alarm;
import alarm.AlarmDbHelper;
import log.Logger;

/**
 * 保存alert 文件，便于fbe下准死响起
 */
public class FbeRingUtils {

    /**
     * Null until initRingDir first runs in this process; getRingDir returns it as is, so a caller
     * that skips initRingDir may see null.
     */
    public static File RING_FILE_DIR;


    /**
     * 创建存放铃声文件夹
     */
    public static void initRingDir(Context context) {
        // The directory is resolved once per process; later calls only recreate it on disk if it
        // has been removed.
        if (RING_FILE_DIR == null) {
            RING_FILE_DIR = AlarmActionDispatcher.getStorageContext(context)
                    .getDir("rings", Context.MODE_PRIVATE);
        }
        if (!RING_FILE_DIR.exists()) {
            RING_FILE_DIR.mkdirs();
        }
    }


    public static File getRingDir() {
        return RING_FILE_DIR;
    }

    /**
     * 确保RING_FILE_DIR目录可用
     */
    public static void ensureRingDir(Context context) {
        initRingDir(context);
    }

    public static boolean isFbeSupported(Context context) {
        // Copy and delete are enabled only when the device check and the feature switch both
        // return true.
        return DeviceUtils.isFbeDevice() && AlarmActionDispatcher.isFbeRingEnabled();
    }

    /**
     * 复制alert到私有目录
     *
     * @param uri     ringtone uri
     */
    public static void copyRingtone(Context context, Uri uri) {
        if (!isFbeSupported(context) || uri == null) {
            Logger.error("FbeRingUtils", "copy, fbe not support or uri is null");
            return;
        }

        //don't copy dynamic weather alert file
        if (AlarmWeatherUtils.isDynamicWeatherAlert(
                uri.toString())) {
            Logger.info("FbeRingUtils", "there's no need to copy dynamic weather alert file");
            return;
        }

        //don't copy spotify alert file
        if (RingNameUtil.isSpotifyRingtoneChecked(uri.toString(), false)) {
            Logger.info("FbeRingUtils", "there's no need to copy spotify alert file");
            return;
        }

        // The copy runs in the background and its outcome is not reported back; null or
        // unsupported URIs, and URIs flagged by AlarmWeatherUtils or RingNameUtil, never reach the
        // task.
        new CopyRingTask(context, uri).execute();
    }

    public static void deleteAllRingFiles(Context context) {
        if (!isFbeSupported(context)) {
            return;
        }
        // Unlike deleteUnusedRingFiles this does not call initRingDir, so if the directory has not
        // been resolved yet in this process the task finds nothing to delete.
        new DeleteAllRingsTask(context).execute();
    }

    /**
     * delete ring file by alarm id
     */
    public static void deleteRingForAlarm(Context context, long alarmId) {
        Alarm alarm = AlarmDbHelper.getAlarm(context, alarmId);
        if (alarm != null) {
            // deleteRingFile keeps the file while any enabled stored alarm uses the same URI, so
            // this alarm must already be disabled for its own copy to be removed.
            deleteRingFile(context, alarm.getAlertUri());
        }
    }


    public static void deleteRingFile(Context context, Uri ringtoneUri) {
        if (!isFbeSupported(context) || ringtoneUri == null) {
            Logger.error("FbeRingUtils", "delete, fbe not support or ringtoneUri is null");
            return;
        }

        if (AlarmWeatherUtils.isDynamicWeatherAlert(
                ringtoneUri.toString())) {
            Logger.info("FbeRingUtils", "there's no need to delete dynamic weather alert file");
            return;
        }

        if (RingNameUtil.isSpotifyRingtoneChecked(ringtoneUri.toString(), false)) {
            Logger.info("FbeRingUtils", "there's no need to delete spotify alert file");
            return;
        }

        // Resolves RING_FILE_DIR before it is used to build the path below.
        initRingDir(context);

        ArrayList<Alarm> alarmList = AlarmDbHelper.getAllAlarms(context);
        // Disabled alarms do not protect the file; one enabled alarm with the same URI string is
        // enough to keep it.
        for (Alarm alarm : alarmList) {
            if (alarm.getAlertUri() != null && alarm.isEnabled()
                    && TextUtils.equals(alarm.getAlertUri().toString(), ringtoneUri.toString())) {
                Logger.error("FbeRingUtils", "there is other alarm using the ring, do not delete");
                return;
            }
        }
        try {
            // The name comes from the recorded name-to-URI map, not from the URI, so a ringtone
            // that was never copied has no name and nothing is deleted.
            String fileName = RingtoneUriStore.getFileNameFromUri(context, ringtoneUri);
            if (TextUtils.isEmpty(fileName)) {
                Logger.error("FbeRingUtils", "delete file name is null");
                return;
            }
            File ringFile = new File(RING_FILE_DIR, fileName);
            Logger.info("FbeRingUtils", "delete ring file: " + ringFile);
            // Only the file is removed; its name-to-URI entry in RingtoneUriStore stays, and the
            // result of delete() is not checked.
            ringFile.delete();
        } catch (Exception e) {
            Logger.error("FbeRingUtils", "delete file error " + e.getMessage());
        }

    }

    /**
     * 删除未使用的alert 文件
     */
    public static void deleteUnusedRingFiles(Context context) {
        if (!isFbeSupported(context)) {
            return;
        }
        // Resolved here, before the task starts, because the task only reads RING_FILE_DIR and
        // returns early when it is null.
        initRingDir(context);
        new DeleteUnusedRingsTask(context).execute();
    }

    /**
     * Returns the absolute path of the copy only when a name is recorded for the URI and that file
     * exists, otherwise null; this lookup is not gated by isFbeSupported.
     */
    public static String getRingFilePath(Context context, Uri uri) {
        String path = null;
        initRingDir(context);

        if (uri == null) {
            Logger.debug("FbeRingUtils", "ringtoneUri is null");
            return path;
        }
        Logger.debug("FbeRingUtils", "ringtoneUri :" + uri);
        String fileName = RingtoneUriStore.getFileNameFromUri(context, uri);
        if (TextUtils.isEmpty(fileName)) {
            Logger.debug("FbeRingUtils", "getFileNameFromUri null");
            return path;
        }

        File ringFile = new File(RING_FILE_DIR, fileName);
        if (ringFile.exists()) {
            path = ringFile.getAbsolutePath();
        }

        return path;
    }

    public static String getRingDirPath(Context context) {
        initRingDir(context);
        return RING_FILE_DIR.getAbsolutePath();
    }


    /**
     * Copies one ringtone into the rings directory and records its file name for the URI; it
     * returns false when the context is gone, the source cannot be resolved or opened, or the same
     * copy is already recorded.
     */
    public static class CopyRingTask extends AsyncTask<Void, Void, Boolean> {
        public Uri uri;
        public WeakReference<Context> contextRef;

        public CopyRingTask(Context context, Uri uri) {
            // Only the application context is kept, through a weak reference; if it is gone when
            // the task runs, the task returns false.
            this.contextRef = new WeakReference<Context>(context.getApplicationContext());
            this.uri = uri;
        }

        @SuppressLint("getLastPathSegmentRisk")
        public final String parseFileName(String uriStr) {
            // Takes the last segment of the resolved file path, e.g. "/a/b/ring.ogg" gives
            // "ring.ogg".
            return Uri.parse(uriStr).getLastPathSegment();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public Boolean doInBackground(Void... voids) {
            if (contextRef.get() == null) {
                return false;
            }
            ensureRingDir(contextRef.get());
            Logger.debug("FbeRingUtils", "RING_FILE_DIR:" + getRingDir() + " uri: " + uri);

            // Environment.isExternalStorageLegacy exists from API 29, hence the Q marking; in
            // legacy mode the source is read by path, otherwise through the content resolver.
            boolean isLegacy = Environment.isExternalStorageLegacy();
            Logger.debug("FbeRingUtils", "Environment.isExternalStorageLegacy(): " + isLegacy);

            String ringPath = RingFileResolver.getRingPath(contextRef.get(), uri.toString());
            if (TextUtils.isEmpty(ringPath)) {
                Logger.debug("FbeRingUtils", "copy file ringPath is null");
                return false;
            }
            String fileName = parseFileName(ringPath);
            if (TextUtils.isEmpty(fileName)) {
                Logger.debug("FbeRingUtils", "copy file fileName is null");
                return false;
            }
            // The destination is named after the source file, so two URIs whose files share a name
            // write to the same copy.
            File dstRingFile = new File(getRingDir(), fileName);

            Logger.debug("FbeRingUtils", "copyFile fromPath:" + ringPath + " fileName: " + fileName);
            boolean success = false;

            String savedFileName = RingtoneUriStore.getFileNameFromUri(contextRef.get(), uri);
            // The copy is skipped, returning false, only when the file exists and the name already
            // recorded for this URI matches; a file of that name recorded for another URI, or not
            // recorded at all, is overwritten.
            if (dstRingFile.exists()
                    && !TextUtils.isEmpty(savedFileName)
                    && TextUtils.equals(savedFileName, fileName)) {
                Logger.debug("FbeRingUtils", "copyFile file exist");
                return false;
            }

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // The mapping is written before any stream is opened, so it stays recorded even if
                // the copy below fails.
                RingtoneUriStore.saveRingtoneData(contextRef.get(), uri, fileName);

                if (isLegacy) {
                    inputStream = new FileInputStream(ringPath);
                } else {
                    try {
                        ParcelFileDescriptor pfd = contextRef.get().getContentResolver().openFileDescriptor(uri, "r");
                        if (pfd != null) {
                            // AutoCloseInputStream closes the descriptor when the stream is closed
                            // in the finally block.
                            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                        } else {
                            inputStream = new FileInputStream(ringPath);
                        }
                    } catch (FileNotFoundException e) {
                        Logger.error("FbeRingUtils", "file not found :" + e.getMessage());
                        throw e;
                    }
                }
                outputStream = new FileOutputStream(dstRingFile);
                byte[] buf = new byte[1024];
                int len;
                // A source that cannot be opened ends the copy in the catch below, before the
                // destination file is created, and the task reports failure.
                if (inputStream != null) {
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                }

                success = true;
            } catch (Exception e) {
                Logger.error("FbeRingUtils", "copyFile error: " + e.getMessage());
            } finally {
                // Each stream is closed in its own try, so an error closing one still lets the
                // other close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Logger.debug("FbeRingUtils", "copyFile success: " + success + " to :" + dstRingFile);
            return success;
        }
    }


    /**
     * Empties the rings directory without consulting alarms or the name map, and returns true even
     * when some deletions fail.
     */
    public static class DeleteAllRingsTask extends AsyncTask<Void, Void, Boolean> {

        public WeakReference<Context> contextRef;

        public DeleteAllRingsTask(Context context) {
            contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            if (contextRef.get() == null) {
                return false;
            }

            if (getRingDir() != null && getRingDir().exists()) {
                File[] ringFiles = getRingDir().listFiles();
                if (ringFiles != null && ringFiles.length > 0) {
                    for (File ringFile : ringFiles) {
                        // Only top-level files are removed; File.delete does not remove a
                        // directory that still has content.
                        ringFile.delete();
                    }
                }
            }
            Logger.debug("FbeRingUtils", "delete all ring file");
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes each file whose name is not recorded for the URI of an enabled alarm; e.g. enabled A
     * recorded as a.ogg, disabled B recorded as b.ogg, files a.ogg, b.ogg and c.ogg leave only
     * a.ogg.
     */
    public static class DeleteUnusedRingsTask extends AsyncTask<Void, Void, Boolean> {

        public WeakReference<Context> contextRef;

        public DeleteUnusedRingsTask(Context context) {
            contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context == null) {
                // No context or no directory means nothing to clean, and that still counts as
                // success.
                return true;
            }
            if (getRingDir() == null || !getRingDir().exists()) {
                return true;
            }

            ArrayList<String> usedRingFileNames = new ArrayList<>();
            ArrayList<Alarm> alarmList = AlarmDbHelper.getAllAlarms(context);
            for (Alarm alarm : alarmList) {
                if (alarm.getAlertUri() != null && alarm.isEnabled()) {
                    String usedFileName = RingtoneUriStore.getFileNameFromUri(context, alarm.getAlertUri());
                    if (!TextUtils.isEmpty(usedFileName)) {
                        usedRingFileNames.add(usedFileName);
                        Logger.debug("FbeRingUtils", "add usedFile：" + usedFileName);
                    }
                }
            }

            File[] ringFiles = getRingDir().listFiles();
            if (ringFiles != null && ringFiles.length > 0) {
                for (File ringFile : ringFiles) {
                    Logger.debug("FbeRingUtils", "file.getName()：" + ringFile.getName());
                    boolean alreadyUsed = false;
                    for (int i = 0; i < usedRingFileNames.size(); i++) {
                        if (TextUtils.equals(ringFile.getName(), usedRingFileNames.get(i))) {
                            Logger.debug("FbeRingUtils", "file used：" + ringFile.getName());
                            alreadyUsed = true;
                            break;
                        }
                    }

                    // Names are compared exactly, so a file whose name was never recorded is
                    // always deleted.
                    if (!alreadyUsed) {
                        Logger.debug("FbeRingUtils", "delete unused ring file " + ringFile.getAbsolutePath());
                        ringFile.delete();
                    }
                }
            }

            return true;
        }
    }

}
