/*
 * Handles alarm ringtones given as Spotify URIs: recognizing them, starting playback through one
 * shared SpotifyPlayer, relaying track changes to the UI and turning playback failures into a
 * notification. resolveSpotifyUri creates the player on first use and hooks metadataListener into
 * it; each metadata change flows through notifyUpdateView into a local broadcast and is cached in
 * currentMetadata, which getCurrentTitle reads. stopSpotifyAlarm ends playback by releasing the
 * player, clearing the cached metadata and cancelling the error notification, so the next resolve
 * starts with a fresh player. All state lives in this object and is shared across the process.
 */
package alarm.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.spotify.SearchHistory
import app.spotify.SpotifyPlayer
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.R
import log.Logger

object RingNameUtil {
    /**
     * Needs the spotify scheme plus at least two more colon-separated non-empty parts, e.g.
     * spotify:track:abc matches while spotify:config does not.
     */
    private val spotifyUriRegex = Regex("^spotify:.+:.+")

    /**
     * Non-null from the first resolveSpotifyUri until stopSpotifyAlarm.
     */
    private var spotifyClient: SpotifyPlayer? = null
    /**
     * Last metadata broadcast; used to drop repeated updates and to build getCurrentTitle.
     */
    private var currentMetadata: SpotifyPlayer.MetaData? = null

    private val metadataListener = object : SpotifyPlayer.MetaDataListener {
        override fun onMetaDataChanged(metaData: SpotifyPlayer.MetaData) {
            notifyUpdateView(metaData)
        }
    }


    /**
     * Only error type 1000 produces a notification; null and every other code are ignored. The
     * channel is created on each call, which the platform allows since re-creating an existing id
     * keeps its importance and sound. Notification id -3000 is the one cancelSpotifyNotification
     * removes, so a repeat replaces the earlier notice.
     */
    @JvmStatic
    fun showErrorNotification(context: Context, errorType: Int?) {
        if (errorType == null) {
            return
        }
        if (1000 == errorType) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(context, "spotify_notification_channel")
            builder.setSmallIcon(R.drawable.ic_launcher_clock)
            builder.setContentText(context.getString(R.string.spotify_offline_notice))
            builder.setShowWhen(true)
            builder.setContentIntent(createSpotifyConfigIntent(context))
            val channelName = context.getString(R.string.clock_notification_label)
            val channel = NotificationChannel("spotify_notification_channel", channelName, NotificationManager.IMPORTANCE_DEFAULT)
            // Silent channel whose notifications show in full on the lock screen.
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
            val notify: Notification = builder.build()
            // Tapping dismisses the notification, while FLAG_NO_CLEAR keeps it out of clear-all.
            notify.flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_NO_CLEAR
            notificationManager.notify(-3000, notify)
        }
    }




    /**
     * Null for null metadata, otherwise "name - artist".
     */
    @JvmStatic
    private fun formatTitle(metaData: SpotifyPlayer.MetaData?): String? =
        metaData?.run { "$name - $artist" }


    /**
     * Null when the feature switch is off; otherwise the saved ringtone name from SearchHistory.
     */
    @JvmStatic
    fun getSpotifyHint(context: Context): String? {
        return if (spotifySupported()) SearchHistory.getRingtoneName(context) else null
    }

    @JvmStatic
    fun getSpotifyText(context: Context): String? {
        return null
    }

    @JvmStatic
    fun cancelSpotifyNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(-3000)
    }

    /**
     * Metadata is cleared first so the same track is broadcast again later, and the player is
     * stopped, released and dropped so resolveSpotifyUri builds a new one; with no player only the
     * notification is cancelled.
     */
    @JvmStatic
    fun stopSpotifyAlarm(context: Context) {
        Logger.debug("AlarmSpotifyUtils", "spotify alarm stop")
        currentMetadata = null
        spotifyClient?.let { player ->
            Logger.debug("AlarmSpotifyUtils", "spotify alarm stop ${player.isLegacyStream}")
            player.stop(context, true)
            player.release()
            spotifyClient = null
        }
        cancelSpotifyNotification(context)
    }

    @JvmStatic
    fun getCurrentTitle(): String? = formatTitle(currentMetadata)

    @JvmStatic
    fun isSpotifyRingtone(uri: String?): Boolean =
        isSpotifyRingtoneChecked(uri, true)

    /**
     * Because && binds tighter than ||, the guard reads (requirePlatformSupport and feature off)
     * or empty uri; with requirePlatformSupport false the switch is ignored and only the pattern
     * counts.
     */
    @JvmStatic
    fun isSpotifyRingtoneChecked(uri: String?, requirePlatformSupport: Boolean): Boolean {
        Logger.debug("AlarmSpotifyUtils", "isSpotifyRing checkSupport:$requirePlatformSupport $uri")
        if (requirePlatformSupport && !spotifySupported() || TextUtils.isEmpty(uri)) {
            Logger.info("AlarmSpotifyUtils", "not support spotify!")
            return false
        }
        return uri != null && spotifyUriRegex.matches(uri)
    }

    @JvmStatic
    fun spotifySupported(): Boolean = !FeatureSwitch.isSpotifyDisabled()

    @JvmStatic
    fun loadSpotifyImage(imageUrl: String?, imageView: ImageView) {
        // Does nothing before the player exists or after stopSpotifyAlarm.
        spotifyClient?.loadCover(AlarmClockApplication.getInstance(), imageUrl, imageView)
    }

    /**
     * Opens spotify:config with this app as referrer; NEW_TASK is required when the start comes
     * from a notification rather than an activity. Request code 0 with FLAG_UPDATE_CURRENT makes
     * every call refresh the same PendingIntent.
     */
    @JvmStatic
    fun createSpotifyConfigIntent(context: Context): PendingIntent {
        val spotifyUserIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("spotify:config")
            putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${context.packageName}"))
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return PendingIntent.getActivity(context, 0, spotifyUserIntent, AlarmActionDispatcher.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Runs on each listener callback; metadata equal to the cached one is skipped, so a second
     * callback with the same track sends nothing. The broadcast carries the formatted title, the
     * cover URL and an icon flag, and the cache is updated only after sending.
     */
    @JvmStatic
    private fun notifyUpdateView(metaData: SpotifyPlayer.MetaData) {
        if (currentMetadata == metaData) {
            Logger.debug("AlarmSpotifyUtils", "notifyUpdateView same data")
            return
        }
        val broadcastManager = LocalBroadcastManager.getInstance(AlarmClockApplication.getInstance())
        val intent = Intent("com.oplus.alarmclock.ALARM_RINGTONE_INFO_ACTION").apply {
            putExtra("RINGTONE_INFO", formatTitle(metaData))
            putExtra("RINGTONE_IMG", metaData.imageUrl)
            putExtra("RINGTONE_ICON", true)
        }
        broadcastManager.sendBroadcast(intent)
        currentMetadata = metaData
    }

    /**
     * Reports through callback because play finishes asynchronously. Error type -1 means success;
     * anything else, null included, reports false and then hands the code to
     * showErrorNotification, which acts only on 1000.
     */
    @JvmStatic
    fun resolveSpotifyUri(context: Context, uri: String, callback: (Boolean) -> Unit) {
        if (!spotifySupported()) {
            callback(false)
            return
        }
        // The listener is attached here, before play, so metadata from this first playback already
        // reaches notifyUpdateView.
        if (spotifyClient == null) {
            spotifyClient = SpotifyPlayer().also { it.setListener(metadataListener) }
        }
        // spotifyClient is a mutable var, so it is copied to a local to allow the smart cast.
        val client = spotifyClient
        if (client == null) {
            callback(false)
            return
        }
        client.play(context, uri, true) { errorType ->
            if (errorType != null && -1 == errorType) {
                callback(true)
            } else {
                callback(false)
                showErrorNotification(context, errorType)
            }
        }
    }
}
