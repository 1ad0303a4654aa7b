/*
 * Robolectric tests of alarms that ring through Spotify. A SpotifyMediaBrowserService instance is
 * bound in place of the Spotify browser component, with one track whose title and artist it knows.
 * RingNameUtil starts playback and answers through a Kotlin callback; the tests adapt that
 * callback onto an AtomicReference and poll the main looper until the value arrives. The ringtone
 * title goes out as a local broadcast. SpotifyPlayer answers with error codes when the package is
 * missing or the track is unknown.
 */
package alarm.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;
import com.oplus.alarmclock.alert.AlarmTestSupport;
import com.spotify.mobile.android.service.media.browser.SpotifyMediaBrowserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.alarm.data.AlarmContract;
import app.spotify.SpotifyPlayer;
import app.spotify.SystemMediaSessions;
import media.MediaBrowserManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SystemMediaSessions.Session.class, SystemMediaSessions.Controller.class,
        SystemMediaSessions.Transport.class})
public class RingNameUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Title and artist registered here come back together in the broadcast as "Morning -
        // Band".
        SpotifyMediaBrowserService.addTrack("spotify:track:morning", "Morning", "Band");
        ComponentName cn = new ComponentName(MediaBrowserManager.SPOTIFY_PACKAGE,
                MediaBrowserManager.SPOTIFY_BROWSER_SERVICE);
        // Any bind to Spotify's browser component gets the binder of this Robolectric-created
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, Robolectric.setupService(
                SpotifyMediaBrowserService.class).onBind(new Intent("android.media.browse.MediaBrowserService")));
    }

    private void installSpotify() {
        PackageInfo info = new PackageInfo();
        info.packageName = MediaBrowserManager.SPOTIFY_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Adapts an AtomicReference to a Kotlin callback, storing each value; null is returned in
    // place of Unit.
    private static <T> Function1<T, Unit> into(AtomicReference<T> ref) {
        return v -> {
            ref.set(v);
            return null;
        };
    }

    // Polls up to 100 times, idling the main looper and sleeping 50 ms, until the value is
    // non-null; the last idle delivers posted work, and the result may still be null after about
    // five seconds.
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    @Test
    public void spotifyAlarmPlaysTrackAndBroadcastsItsTitle() throws Exception {
        installSpotify();
        AtomicReference<String> title = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The RINGTONE_INFO extra carries the title text the test expects.
                title.set(intent.getStringExtra("RINGTONE_INFO"));
            }
        }, new IntentFilter("com.oplus.alarmclock.ALARM_RINGTONE_INFO_ACTION"));
        AtomicReference<Boolean> playing = new AtomicReference<>();

        assertTrue(RingNameUtil.isSpotifyRingtone("spotify:track:morning"));
        // The callback receives true once playback of the track has started.
        RingNameUtil.resolveSpotifyUri(app, "spotify:track:morning", into(playing));

        assertEquals(Boolean.TRUE, await(playing::get));
        assertEquals("spotify:track:morning", SpotifyMediaBrowserService.getPlayingMediaId());
        assertEquals("Morning - Band", title.get());
        // Stopping the alarm clears the media id the service is playing.
        RingNameUtil.stopSpotifyAlarm(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, SpotifyMediaBrowserService.getPlayingMediaId());
    }

    @Test
    public void ringingSpotifyAlarmPlaysThroughSpotifyUntilStopped() throws Exception {
        installSpotify();
        AlarmTestSupport s = new AlarmTestSupport();
        setUp(); // Robolectric binds the last service given: Spotify's again, after the launcher's
        long id = s.saveAlarm(1, 0, "Spotify");
        ContentValues v = new ContentValues();
        // The alert is written straight into the alarm row, and onAlarmChanged reschedules the
        // alarm with it.
        v.put("alert", "spotify:track:morning");
        app.getContentResolver().update(ContentUris.withAppendedId(AlarmContract.alarmUri, id), v, null, null);
        AlarmStateManager.onAlarmChanged(app, id);

        s.fireNextAlarm();
        assertEquals("spotify:track:morning", await(SpotifyMediaBrowserService::getPlayingMediaId));
        // Tearing down the ringing alarm also stops Spotify.
        s.tearDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SpotifyMediaBrowserService.getPlayingMediaId());
    }

    @Test
    public void notInstalledAndNotPlayingGiveTheirCodes() throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        // Without the Spotify package the player answers 1001, and resolveSpotifyUri reports
        // false.
        new SpotifyPlayer().play(app, "spotify:track:morning", true, into(code));
        assertEquals(Integer.valueOf(1001), await(code::get));
        AtomicReference<Boolean> playing = new AtomicReference<>();
        RingNameUtil.resolveSpotifyUri(app, "spotify:track:morning", into(playing));
        assertFalse(await(playing::get));
        RingNameUtil.stopSpotifyAlarm(app);

        installSpotify();
        // Cleared so await waits for the new answer instead of returning the previous code.
        code.set(null);
        new SpotifyPlayer().play(app, "spotify:track:unknown", true, into(code));
        // With the package installed, an unknown track answers 1002.
        assertEquals(Integer.valueOf(1002), await(code::get));
        // Not every spotify: URI counts as a ringtone.
        assertFalse(RingNameUtil.isSpotifyRingtone("spotify:config"));
    }
}
