/*
 * Sends analytics events through OplusTrack's common channel; logEvent is the no-parameter form,
 * and the constants name the Spotify ringtone playback event and its source key.
 */
package app.spotify

import android.content.Context
import com.oplus.statistics.OplusTrack

object EventTracker {
    @JvmStatic
    fun logEvent(context: Context, eventId: String) {
        logEventWithParams(context, eventId, null)
    }

    const val EVENT_PLAY_SPOTIFY_RINGTONE = "event_play_spotify_ringtone"
    const val PLAY_SOURCE = "key_play_source"

    @JvmStatic
    fun logEventWithParams(context: Context, eventId: String, params: HashMap<String, String>?) {
        OplusTrack.onCommon(context, "YOUR_TRACK_APP_ID", eventId, params)
    }
}
