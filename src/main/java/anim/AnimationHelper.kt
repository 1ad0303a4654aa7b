/*
 * Each layout call hides one view and shows the other, either at once at full alpha or by a 200 ms
 * fade up from transparent. fadeEndsAt records when the last fade ends, so isRunning can answer
 * without keeping the animator.
 */
package anim

import android.content.Context
import android.os.SystemClock
import android.view.View

/**
 * Lays out the end of a city row: one view is shown and the other hidden (the time in normal mode,
 * the check box in edit mode). When enabled, the shown view fades in.
 */
class AnimationHelper(private val context: Context?) {
    private var enabled = false
    private var fadeEndsAt = 0L

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    /**
     * Example: a fade started at uptime 1,000 ms reports running until 1,200 ms.
     */
    fun isRunning(): Boolean = SystemClock.uptimeMillis() < fadeEndsAt

    fun layoutItemStatic(hidden: View?, shown: View?, start: View?, offset: Int) {
        hidden?.visibility = View.GONE
        shown?.visibility = View.VISIBLE
        // Resets the alpha, which fadeIn sets to 0 before it animates.
        shown?.alpha = 1f
    }

    fun layoutItemEditing(hidden: View?, shown: View?, start: View?, offset: Int) {
        hidden?.visibility = View.GONE
        fadeIn(shown)
    }

    fun layoutItemAnimated(hidden: View?, shown: View?, start: View?, offset: Int, showOffset: Boolean) {
        hidden?.visibility = View.GONE
        fadeIn(shown)
    }

    private fun fadeIn(view: View?) {
        view ?: return
        view.visibility = View.VISIBLE
        view.alpha = 0f
        fadeEndsAt = SystemClock.uptimeMillis() + FADE_MS
        view.animate().alpha(1f).setDuration(FADE_MS).start()
    }

    companion object {
        private const val FADE_MS = 200L
    }
}
