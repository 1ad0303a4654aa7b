/*
 * Plays an alarm ring on a private HandlerThread, so setup, prepare and every volume change run
 * one after another off the caller's thread and never race each other. The volume is mVolume
 * scaled by mGradualStep out of GRADUAL_STEPS. A gradual ring starts at step 1 and raiseVolume
 * adds one step a second, while reduceVolume drops to a fixed level and ends the ramp. stopPlaying
 * clears all queued work, then releases the player on the same thread. Spotify rings skip this
 * player unless Spotify reports that it cannot play.
 */
package b6;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import alarm.AlarmDbHelper;
import alarm.AlarmSchedule;
import alarm.util.AlarmActionDispatcher;
import alarm.util.FbeRingUtils;
import alarm.util.RingFileResolver;
import alarm.util.RingNameUtil;
import kotlin.Unit;
import log.Logger;

/**
 * The alarm's ring engine. Every player call runs in order on one background thread: play the ring (looping, on
 * the alarm stream, falling back to the default alarm sound when the ring cannot be opened), stop it, lower the
 * volume when the user touches the alert, and raise it step by step when the bell rings gradually.
 */
public class AsyncRingtonePlayer {
    private static final String TAG = "AsyncRingtonePlayer";
    /** Volume after a touch on the alert screen. */
    private static final float REDUCED_VOLUME = 0.3f;
    /**
     * With 10 steps one second apart, a gradual ring reaches full volume 9 seconds after it starts
     * at one tenth.
     */
    private static final long GRADUAL_STEP_MS = 1000L;
    private static final int GRADUAL_STEPS = 10;

    private final Context mContext;
    private final int mMode;
    /**
     * Bound to the thread made in the constructor; the player state below is changed only in work
     * posted here.
     */
    private final Handler mHandler;
    private MediaPlayer mMediaPlayer;
    /**
     * Base volume from 0 to 1: 1 normally, REDUCED_VOLUME after a touch, and back to 1 when
     * playback stops.
     */
    private float mVolume = 1f;
    private boolean mGradual;
    /**
     * Runs from 1 to GRADUAL_STEPS; a value equal to GRADUAL_STEPS means no ramp is in progress.
     */
    private int mGradualStep;

    public AsyncRingtonePlayer(Context context, int mode) {
        mContext = context;
        mMode = mode;
        HandlerThread thread = new HandlerThread("AsyncRingtonePlayer");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Plays ring. A weather alert passes its sound as a file name (String) or a resource id (Integer), which
     * then replaces ring. With hapticVibrate the player also drives the haptic channel.
     */
    public void playRingtone(Uri ring, boolean useWeather, Object weatherSound, boolean hapticVibrate,
                             AlarmSchedule schedule) {
        if (ring != null && RingNameUtil.isSpotifyRingtone(ring.toString())) {
            // Spotify plays the track itself; the default alarm sound rings when it cannot.
            RingNameUtil.resolveSpotifyUri(mContext, ring.toString(), playing -> {
                if (!playing) {
                    mHandler.post(() -> startPlayer(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), hapticVibrate));
                }
                return Unit.INSTANCE;
            });
            return;
        }
        mHandler.post(() -> startPlayer(resolve(ring, useWeather, weatherSound), hapticVibrate));
    }

    private Uri resolve(Uri ring, boolean useWeather, Object weatherSound) {
        // A weather sound given as an Integer becomes an android.resource URI in this app's
        // package that names the raw resource by its id.
        if (useWeather && weatherSound instanceof Integer) {
            return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + weatherSound);
        }
        // A file name is turned into a path; a null or empty path falls through to the normal ring
        // below.
        if (useWeather && weatherSound != null) {
            String path = RingFileResolver.getWeatherRingPath(mContext, weatherSound.toString());
            if (path != null && !path.isEmpty()) {
                return Uri.fromFile(new java.io.File(path));
            }
        }
        // Before the first unlock only the device-protected copy of the ring can be read.
        String copy = !AlarmActionDispatcher.isUserUnlocked(mContext) && FbeRingUtils.isFbeSupported(mContext)
                ? FbeRingUtils.getRingFilePath(mContext, ring) : null;
        // With no protected copy, or once the user has unlocked, ring is used as given.
        return copy != null ? Uri.fromFile(new java.io.File(copy)) : ring;
    }

    private void startPlayer(Uri uri, boolean hapticVibrate) {
        // Only one player exists at a time: any earlier one is stopped and released before the new
        // one is made.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        // Returning true marks the error as handled, so no completion callback follows; the player
        // is released.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Logger.error(TAG, "play error " + what + "/" + extra);
            releasePlayer();
            return true;
        });
        AudioAttributes.Builder attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // Haptic channels are unmuted only on request; otherwise the attributes keep their
        // default.
        if (hapticVibrate) {
            attributes.setHapticChannelsMuted(false);
        }
        mMediaPlayer.setAudioAttributes(attributes.build());
        try {
            mMediaPlayer.setDataSource(mContext, uri);
        } catch (Exception e) {
            Logger.warn(TAG, "cannot open " + uri + ": " + e.getMessage() + ", using the default alarm sound");
            try {
                // reset puts the failed player back to idle so setDataSource can be called again,
                // and the attributes are set again along with the default alarm sound.
                mMediaPlayer.reset();
                mMediaPlayer.setAudioAttributes(attributes.build());
                mMediaPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } catch (Exception e2) {
                Logger.error(TAG, "no alarm sound: " + e2.getMessage());
                releasePlayer();
                return;
            }
        }
        try {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            // The step is set before the first volume change so playback starts at its level from
            // the first sample. A gradual ring gets step 1, a volume of 1 × 1/10 = 0.1; otherwise
            // the step is 10 and the volume is mVolume.
            mGradualStep = mGradual ? 1 : GRADUAL_STEPS;
            applyVolume();
            mMediaPlayer.start();
            Logger.info(TAG, "playing " + uri);
            if (mGradual) {
                mHandler.postDelayed(this::raiseVolume, GRADUAL_STEP_MS);
            }
        } catch (Exception e) {
            Logger.error(TAG, "play failed: " + e.getMessage());
            releasePlayer();
        }
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Example: mVolume 0.3 at step 10 gives 0.3 × 10 / 10 = 0.3, and mVolume 1 at step 4
            // gives 0.4. Both channels get the same value.
            float v = mVolume * mGradualStep / GRADUAL_STEPS;
            mMediaPlayer.setVolume(v, v);
        }
    }

    private void raiseVolume() {
        // Stops rescheduling itself at the top step or once the player is gone, so the chain ends
        // on its own; reduceVolume ends it early by setting the top step.
        if (mMediaPlayer != null && mGradualStep < GRADUAL_STEPS) {
            mGradualStep++;
            applyVolume();
            mHandler.postDelayed(this::raiseVolume, GRADUAL_STEP_MS);
        }
    }

    /** Stops the ring; an audition (ring preview) stops the same way. */
    public void stopPlaying(Boolean isAudition) {
        // The Spotify ring is stopped at once on the calling thread, not on the player thread.
        RingNameUtil.stopSpotifyAlarm(mContext);
        // Drops queued starts and pending raiseVolume steps before the release is posted, so
        // nothing restarts or changes volume after the stop.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            releasePlayer();
            // The next ring starts from full base volume again, even after a touch lowered this
            // one.
            mVolume = 1f;
        });
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            try {
                // isPlaying can throw in the player's error state; the catch lets release still
                // run.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "stop: " + e.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        // Read once into a local, since the player thread may set the field to null between the
        // check and the call.
        MediaPlayer player = mMediaPlayer;
        return player != null && player.isPlaying();
    }

    public boolean isInTelephoneCall(Context context) {
        AudioManager am = context.getSystemService(AudioManager.class);
        if (am != null) {
            // Audio mode is checked first; the TelephonyManager call state is used only when no
            // AudioManager is available.
            int mode = am.getMode();
            return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
        }
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** Reads the alarm settings that shape the volume: whether the bell rises gradually. */
    public void setVolumeSettings(Context context, AlarmDbHelper dbHelper) {
        // Read on the calling thread; only the result is handed to the player thread.
        boolean gradual = AlarmDbHelper.isBellGraduallyRings(context);
        mHandler.post(() -> {
            mGradual = gradual;
            // Starts a ramp on a ring already playing only if it is at the top step and its base
            // volume has not been lowered, so a touched ring or one already ramping keeps its
            // level.
            if (gradual && mMediaPlayer != null && mGradualStep == GRADUAL_STEPS && mVolume == 1f) {
                mGradualStep = 1;
                applyVolume();
                mHandler.postDelayed(this::raiseVolume, GRADUAL_STEP_MS);
            }
        });
    }

    /** The user touched the alert: the ring goes on at a lower volume. */
    public void reduceVolume(Context context) {
        mHandler.post(() -> {
            mVolume = REDUCED_VOLUME;
            // The top step makes the volume exactly REDUCED_VOLUME and makes the next raiseVolume
            // stop the ramp.
            mGradualStep = GRADUAL_STEPS;
            applyVolume();
        });
    }

    /**
     * Callers may post work here so it runs in order with the player's own steps.
     */
    public Handler getHandler() {
        return mHandler;
    }
}
