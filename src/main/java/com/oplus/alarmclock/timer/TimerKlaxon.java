/*
 * Rings for a finished timer as a started service. Each start ends any earlier ring, takes the
 * ringtone from the intent or the default, and plays it looped with a repeating vibration.
 * stopRing is the one teardown, shared by a new start, a player error and onDestroy, and it resets
 * the static flags that name what is ringing. A call in progress moves playback to the call stream
 * at low volume and skips vibration.
 */
package com.oplus.alarmclock.timer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import log.Logger;
import reminder.ReminderStarter;

/**
 * Plays the ringing timer's ringtone in a loop and vibrates until the service is stopped. During
 * a call the ring plays at a low volume on the call stream.
 */
public class TimerKlaxon extends Service {
    private static final String TAG = "TimerKlaxon";
    private static final long[] VIBRATE_PATTERN = {500, 500};
    private static final float IN_CALL_VOLUME = 0.125f;

    public static volatile boolean sPlaying;
    public static volatile Uri sPlayingUri;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ending the previous ring first means a repeated start replaces the player and vibration
        // instead of leaving the old ones running.
        stopRing();
        String uriText = intent == null ? null : intent.getStringExtra("timer_ringtone_uri");
        // A null intent or an empty extra falls back to the default ringtone.
        Uri uri = TextUtils.isEmpty(uriText) ? ReminderStarter.getDefaultRingtoneUri(this) : Uri.parse(uriText);
        play(uri);
        return START_NOT_STICKY;
    }

    private boolean inCall() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Ringing and off-hook both count as a call; a SecurityException from the call-state
            // read is taken as no call, so the ring plays normally.
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    private void play(Uri uri) {
        boolean inCall = inCall();
        Logger.debug(TAG, "play " + uri + " inCall=" + inCall);
        mediaPlayer = new MediaPlayer();
        // Returning true marks the error as handled; stopRing also cancels vibration and clears
        // the static flags.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Logger.error(TAG, "ring error " + what);
            stopRing();
            return true;
        });
        try {
            mediaPlayer.setDataSource(this, uri);
            // Audio attributes must be set before prepare; during a call the voice-communication
            // usage moves the ring onto the call stream.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(inCall ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            if (inCall) {
                mediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Reached only after start succeeds, so the flags never name a ringtone that failed to
            // load.
            sPlaying = true;
            sPlayingUri = uri;
        } catch (Exception e) {
            Logger.error(TAG, "cannot play " + uri + ": " + e.getMessage());
            // Any failure releases the player, yet the vibration below still starts.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration runs only outside a call, on a device with a vibrator, when the ringer is not
        // silent or the audio service is missing; repeat index 0 loops 500 ms off then 500 ms on
        // until stopRing cancels it.
        if (!inCall && vibrator != null && vibrator.hasVibrator()
                && (am == null || am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, 0));
        }
    }

    /**
     * Can be called any number of times: each part is released only if present, and the flags are
     * cleared every time.
     */
    private void stopRing() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        sPlaying = false;
        sPlayingUri = null;
    }

    @Override
    public void onDestroy() {
        stopRing();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
