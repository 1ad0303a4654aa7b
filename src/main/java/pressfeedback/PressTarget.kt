/*
 * Animates a view's scale to 0.98 when pressed and back to 1 when released, over 150 ms.
 */
package pressfeedback

import android.view.View

/** Press feedback of one view: it shrinks slightly while pressed. Style 0 is the list-row style. */
class PressTarget(private val view: View, private val style: Int) {
    fun setPressed(pressed: Boolean) {
        val scale = if (pressed) PRESSED_SCALE else 1f
        // Starting a new animation on the same properties takes over from any running one, so a
        // quick press and release reverses from the current scale.
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    companion object {
        private const val PRESSED_SCALE = 0.98f
        private const val DURATION = 150L
    }
}
