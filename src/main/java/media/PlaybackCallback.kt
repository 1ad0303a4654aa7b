/*
 * Two hooks for session changes. Both take nullable values, so implementers must handle a null
 * state and null metadata.
 */
package media

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Playback changes of the connected media session, fanned out by SpotifyConnector.
 */
interface PlaybackCallback {
    fun onPlaybackStateChanged(state: PlaybackStateCompat?)

    fun onMetadataChanged(metadata: MediaMetadataCompat?)
}
