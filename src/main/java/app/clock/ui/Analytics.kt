/*
 * Logs one fixed event per call through EventTracker; a null context sends nothing.
 */
package app.clock.ui

import android.content.Context
import app.spotify.EventTracker

/** Reports that the world clock page was on screen when the minute changed. */
object Analytics {
    private const val EVENT_WORLD_CLOCK_SHOWN = "world_clock_page_shown"

    @JvmStatic
    fun report(context: Context?) {
        context?.let { EventTracker.logEvent(it, EVENT_WORLD_CLOCK_SHOWN) }
    }
}
