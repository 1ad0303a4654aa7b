/*
 * A singleton, created on first use, that owns at most one MediaBrowserCompat and the
 * MediaControllerCompat of its session. connect builds a browser on the application context for
 * the fixed package and service, stores it, then connects. On success it builds the controller
 * from the session token and passes both to the callback. Failure, suspension and disconnect clear
 * the stored fields, and isConnected needs both a live browser link and a controller.
 */
package media

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import log.Logger

/**
 * Holds the one MediaBrowserCompat connection to Spotify's media browser service and the
 * controller of its session.
 */
class MediaBrowserManager private constructor() {
    companion object {
        private const val TAG = "MediaBrowserManager"
        const val SPOTIFY_PACKAGE = "com.spotify.music"
        const val SPOTIFY_BROWSER_SERVICE =
            "com.spotify.mobile.android.service.media.browser.SpotifyMediaBrowserService"

        private val INSTANCE by lazy { MediaBrowserManager() }

        @JvmStatic
        fun getInstance(): MediaBrowserManager = INSTANCE
    }

    /** The audio stream asked for in the last play options; null until any were built. */
    var legacyStreamType: Int? = null

    /** Set once a session has been asked to play. */
    var isSessionEnabled: Boolean = false

    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null

    fun isConnected(): Boolean = mediaBrowser?.isConnected == true && mediaController != null

    fun getMediaBrowser(): MediaBrowserCompat? = mediaBrowser

    fun getMediaController(): MediaControllerCompat? = mediaController

    /**
     * Connects to the service and reports the browser and the session's controller. With
     * reconnect, an existing connection is dropped first; without it, an existing one is reported.
     */
    fun connect(context: Context, callback: ConnectCallback, reconnect: Boolean) {
        if (isConnected() && !reconnect) {
            callback.onConnected(mediaBrowser, mediaController)
            return
        }
        // Clears any old or half-made connection before the new browser replaces it, which also
        // resets isSessionEnabled.
        disconnect()
        val appContext = context.applicationContext
        // Declared before the constructor call so the callback object can refer to its own
        // browser.
        var browser: MediaBrowserCompat? = null
        browser = MediaBrowserCompat(
            appContext,
            ComponentName(SPOTIFY_PACKAGE, SPOTIFY_BROWSER_SERVICE),
            object : MediaBrowserCompat.ConnectionCallback() {
                override fun onConnected() {
                    // The captured var is set before connect is called, so it is filled by the
                    // time onConnected runs.
                    val b = browser ?: return
                    try {
                        // Building the controller from the session token can throw. In that case
                        // the connection is torn down and the error goes to onFailure instead.
                        val controller = MediaControllerCompat(appContext, b.sessionToken)
                        mediaController = controller
                        callback.onConnected(b, controller)
                    } catch (e: Exception) {
                        disconnect()
                        callback.onFailure(e)
                    }
                }

                override fun onConnectionFailed() {
                    // Spotify refuses a browser (no root) while it is offline or logged out.
                    Logger.warn(TAG, "connect spotify failed")
                    // Only the browser is cleared here, because the disconnect at the start of
                    // connect has already cleared the controller.
                    mediaBrowser = null
                    callback.onFailure(PlaybackException(1000, "spotify refused the connection"))
                }

                override fun onConnectionSuspended() {
                    Logger.warn(TAG, "spotify connection suspended")
                    // With the browser cleared, isConnected is false, so the next connect builds a
                    // new browser.
                    mediaBrowser = null
                    mediaController = null
                }
            },
            Bundle()
        )
        mediaBrowser = browser
        browser.connect()
    }

    fun disconnect() {
        mediaController = null
        mediaBrowser?.let {
            if (it.isConnected) {
                it.disconnect()
            }
        }
        mediaBrowser = null
        isSessionEnabled = false
    }
}
