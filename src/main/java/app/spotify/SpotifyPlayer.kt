/*
 * Drives Spotify playback through a media controller from SpotifyConnector and passes track
 * metadata to one listener. Each command goes through requestPlayer, which reports code 1001 if
 * Spotify is missing or the network is down. play stops the current track and starts the given
 * media id. Three seconds later it reports -1 if a playing state arrived in the meantime,
 * otherwise 1002; onPlaybackStateChanged sets the playing flag it reads. setListener registers
 * these callbacks and release removes them.
 */
package app.spotify

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger
import media.MediaBrowserManager
import media.PlaybackCallback
import media.PlaybackException
import com.oplus.alarmclock.R

class SpotifyPlayer : PlaybackCallback {
    interface MetaDataListener {
        fun onMetaDataChanged(metaData: MetaData)
    }

    private var listener: MetaDataListener? = null
    /**
     * Fetched from the connector on every access, so it is null whenever no controller is
     * connected.
     */
    val controller: MediaControllerCompat?
        get() = SpotifyConnector.getDefault().getMediaController()

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        Logger.info(TAG, "onPlayStateChanged:" + state?.state)
        // Only a playing state sets the flag; other states leave it alone, and only play resets it
        // to false.
        if (state != null && PlaybackStateCompat.STATE_PLAYING == state.state) {
            playing = true
            val metadata = controller?.metadata
            if (metadata != null) {
                notifyMetadata(metadata)
            }
        }
    }

    fun buildPlayOptions(
        alarmStream: Boolean,
        trackIndex: Boolean
    ): Bundle {
        val bundle = Bundle()
        // Example: play passes true, so the bundle carries TRACK_INDEX 1, PLAYBACK_TYPE 1 and the
        // alarm or music stream type.
        if (trackIndex) {
            bundle.putInt("com.spotify.music.extra.TRACK_INDEX", 1)
        }
        bundle.putInt("com.spotify.music.extra.PLAYBACK_TYPE", 1)
        val type =
            if (alarmStream) AudioManager.STREAM_ALARM else AudioManager.STREAM_MUSIC
        bundle.putInt("android.media.session.extra.LEGACY_STREAM_TYPE", type)
        // Records the chosen stream type so that isLegacyStream can read it back later.
        MediaBrowserManager.getInstance().legacyStreamType = type
        return bundle
    }

    val isLegacyStream: Boolean
        get() {
            val streamType = MediaBrowserManager.getInstance().legacyStreamType
            // True only when the most recently built options chose the alarm stream; an unset type
            // counts as false.
            return streamType != null && streamType == AudioManager.STREAM_ALARM
        }

    fun loadCover(context: Context?, coverUrl: String?, view: ImageView?) {
        if (context != null && view != null) {
            // Glide shows the placeholder while loading, the fallback when coverUrl is null and
            // the error image on failure; all three use the same default album art.
            val options = RequestOptions().placeholder(R.drawable.ic_album_default).fallback(R.drawable.ic_album_default)
                .error(R.drawable.ic_album_default)
            Glide.with(context).load(coverUrl).apply(options).into(view)
        }
    }

    data class MetaData(
        val mediaId: String?,
        val name: String?,
        val artist: String?,
        val imageUrl: String?
    )

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        if (metadata != null) {
            notifyMetadata(metadata)
        }
    }

    private var playing = false
    fun pause(context: Context) {
        Logger.info(TAG, "pause")
        requestPlayer(context, { controller ->
            controller?.let { c ->
                c.transportControls?.pause()
            }
        })
    }

    fun notifyMetadata(metadata: MediaMetadataCompat) {
        // Metadata is dropped unless a listener is set. The cover comes from Spotify's
        // ART_HTTPS_URI extra and fills the imageUrl field.
        if (listener != null) {
            val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            val cover = metadata.getString("com.spotify.music.extra.ART_HTTPS_URI")
            val name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            val metaData =
                MetaData(mediaId, name, artist, cover)
            Logger.info(TAG, "phaserPlayMetaData $metaData")
            listener?.onMetaDataChanged(metaData)
        }
    }

    fun play(
        context: Context,
        uri: String,
        alarmStream: Boolean = false,
        result: (Int?) -> Unit? = {}
    ) {
        Logger.info(TAG, "play uri:$uri")
        // An empty uri reports 0 at once and never contacts the connector.
        if (uri.isEmpty()) {
            result?.invoke(0)
            return
        }
        try {
            requestPlayer(
                context,
                {controller ->
                    controller?.let { c ->
                        c.transportControls?.let { tc ->
                            tc.stop()
                            // Cleared before the new request so that a later playing state, and
                            // not one from the stopped track, decides the result after three
                            // seconds.
                            playing = false
                            tc.playFromMediaId(uri, buildPlayOptions(alarmStream, true))
                            enableSession()
                            trackPlaySource(context, alarmStream)
                            GlobalScope.launch {
                                delay(3000L)
                                if (playing) {
                                    result?.invoke(-1)
                                } else {
                                    result?.invoke(1002)
                                }
                            }
                        }
                    }
                    Unit
                },
                { errorCode ->
                    Logger.error(TAG, "play error: $errorCode")
                    // Receives 1001 from the precheck, or the connector's failure code.
                    result(errorCode)
                }
            )
        } catch (e: Exception) {
            // Only exceptions thrown synchronously while requesting the player arrive here and
            // report 0.
            result?.invoke(0)
            Logger.error(TAG, "play exception:" + e.message)
        }
    }

    fun stop(context: Context, release: Boolean) {
        Logger.info(TAG, "stop")
        requestPlayer(context, { controller ->
            controller?.transportControls?.stop()
            // Also runs when no controller was available, because requestPlayer calls this block
            // with null, so release still disconnects.
            if (release) {
                SpotifyConnector.getDefault().disconnect()
            }
        })
    }

    fun setListener(listener: MetaDataListener?) {
        this.listener = listener
        SpotifyConnector.getDefault().registerPlayCallback(this)
    }

    fun requestPlayer(
        context: Context,
        connected: (MediaControllerCompat?) -> Unit? = {},
        playbackError: (Int?) -> Unit? = {}
    ) {
        // On this path the connected callback gets null before the error callback runs, so callers
        // handle a null controller.
        if (!SpotifyUtils.isSpotifyInstalled(context) || !NetworkUtils.isNetworkAvailable(context)) {
            Logger.info(TAG, "requestPlayer not install or no network!")
            connected(null)
            playbackError(1001)
            return
        }
        try {
            Logger.info(TAG, "requestPlayer")
            SpotifyConnector.getDefault().requestMediaController(
                context,
                onControllerCallBack = { connected(it) },
                onFailure = {
                    if (it is PlaybackException) {
                        playbackError(it.errorCode)
                    } else {
                        playbackError(0)
                    }
                }
            )
        } catch (e: Exception) {
            // Same reporting as the precheck, so callers see 1001 whether the checks or the
            // request failed.
            connected(null)
            playbackError(1001)
        }
    }

    /**
     * Clears the listener and unregisters first, so no metadata is delivered after this call even
     * when the connection stays open.
     */
    fun release(disconnect: Boolean = true) {
        listener = null
        SpotifyConnector.getDefault().unregisterPlayCallback(this)
        if (disconnect) {
            SpotifyConnector.getDefault().disconnect()
        }
    }

    fun enableSession() {
        MediaBrowserManager.getInstance().isSessionEnabled = true
    }

    fun trackPlaySource(context: Context, alarmStream: Boolean) {
        val map = HashMap<String, String>().apply {
            // The play source is recorded as "1" for the alarm stream and "0" for the music
            // stream.
            put(EventTracker.PLAY_SOURCE, if (alarmStream) "1" else "0")
        }
        EventTracker.logEventWithParams(context, EventTracker.EVENT_PLAY_SPOTIFY_RINGTONE, map)
    }

    companion object {
        private const val TAG = "SpotifyPlayer"
    }
}
