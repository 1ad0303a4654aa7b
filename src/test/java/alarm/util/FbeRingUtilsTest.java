/*
 * Robolectric tests that ringtone files are copied into the rings folder of device-protected
 * storage, so they stay readable before the user unlocks. Saving an alarm copies its ring and
 * deleting the alarm removes the copy. Alert values that are not files, such as
 * dynamic_weather_alert or a spotify track, produce no copy, and neither does a file the resolver
 * cannot open. The folder path is resolved once and cached in FbeRingUtils.RING_FILE_DIR, so each
 * test resets it.
 */
package alarm.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import alarm.Alarm;
import alarm.AlarmDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FbeRingUtilsTest {
    @Before
    public void setUp() {
        // The folder is resolved once per process; another test of this sandbox may have set it.
        FbeRingUtils.RING_FILE_DIR = null;
    }

    @Test
    public void savingAnAlarmCopiesItsRingAndDeletingItDropsTheCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs AsyncTasks inline, so the copy is finished when addAlarm returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File ring = new File(app.getCacheDir(), "ringtone_dawn.ogg");
        Files.write(ring.toPath(), "OggS-dawn".getBytes("UTF-8"));
        Alarm alarm = new Alarm(7, 30, 0);
        alarm.setAlert(Uri.fromFile(ring));

        AlarmDbHelper.addAlarm(app, alarm);
        // The copy keeps the source file name inside the device-protected rings directory.
        File copy = new File(app.createDeviceProtectedStorageContext().getDir("rings", Context.MODE_PRIVATE),
                "ringtone_dawn.ogg");
        assertArrayEquals(Files.readAllBytes(ring.toPath()), Files.readAllBytes(copy.toPath()));
        AlarmDbHelper.deleteAlarm(app, alarm.getId());
        // Deleting the alarm removes its copied ring as well.
        assertFalse(copy.exists());
    }

    @Test
    public void ringtoneIsCopiedIntoDeviceProtectedRingsAndMapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ring = new File(app.getCacheDir(), "ringtone_sunrise.ogg");
        byte[] sound = "OggS-sunrise".getBytes("UTF-8");
        Files.write(ring.toPath(), sound);
        Uri uri = Uri.fromFile(ring);
        assertTrue(FbeRingUtils.isFbeSupported(app));
        // Nothing has been copied yet, so there is no path for the URI.
        assertNull(FbeRingUtils.getRingFilePath(app, uri));
        FbeRingUtils.copyRingtone(app, Uri.parse("dynamic_weather_alert"));
        FbeRingUtils.copyRingtone(app, Uri.parse("spotify:track:morning"));
        // Neither non-file alert left a file; the folder exists, since list() did not return null.
        assertEquals(0, new File(FbeRingUtils.getRingDirPath(app)).list().length);
        ShadowEnvironment.setIsExternalStorageLegacy(true);

        FbeRingUtils.copyRingtone(app, uri);
        File copy = new File(app.createDeviceProtectedStorageContext().getDir("rings", Context.MODE_PRIVATE),
                "ringtone_sunrise.ogg");
        // With no inline executor here the copy runs on another thread; poll up to 100 times at 20
        // ms, idling the main looper, until the copy is as long as the source.
        for (int i = 0; i < 100 && copy.length() < sound.length; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
        // The store maps the source URI to its file name, which getRingFilePath uses to find the
        // copy.
        assertEquals("ringtone_sunrise.ogg", RingtoneUriStore.getFileNameFromUri(app, uri));
        assertEquals(copy.getAbsolutePath(), FbeRingUtils.getRingFilePath(app, uri));
        assertEquals(copy.getParent(), FbeRingUtils.getRingDirPath(app));
    }

    @Test
    public void ringtoneTheResolverCannotOpenIsNotCopied() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The file is never created, so the resolver cannot open it.
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "ringtone_gone.ogg"));

        FbeRingUtils.copyRingtone(app, gone);

        assertFalse(new File(FbeRingUtils.getRingDirPath(app), "ringtone_gone.ogg").exists());
        assertNull(FbeRingUtils.getRingFilePath(app, gone));
    }
}
