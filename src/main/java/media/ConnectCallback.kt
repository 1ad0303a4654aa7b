/*
 * Receives the browser and the session controller when connecting succeeds, or the cause when it
 * fails.
 */
package media

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat

/**
 * Result of MediaBrowserManager.connect.
 */
interface ConnectCallback {
    fun onConnected(mediaBrowserCompat: MediaBrowserCompat?, mediaControllerCompat: MediaControllerCompat?)

    fun onFailure(throwable: Throwable?)
}
