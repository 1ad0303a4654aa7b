/*
 * Fades a button in or out over 200 ms. A hidden button is always left with alpha 1, so the next
 * show starts from a known state.
 */
package helper

import android.view.View

/** Shows and hides the reset button beside the main button of a page's bottom bar. */
object FabAnimator {
    private const val DURATION = 200L

    fun showWithAnimation(button: View, mainButton: View, container: View?, animate: Boolean) {
        button.visibility = View.VISIBLE
        if (animate) {
            button.alpha = 0f
            button.animate().alpha(1f).setDuration(DURATION).start()
        } else {
            button.alpha = 1f
        }
    }

    fun hideWithAnimation(button: View, mainButton: View, container: View?) {
        button.animate().alpha(0f).setDuration(DURATION).withEndAction {
            // INVISIBLE, not GONE, keeps the button's space in the layout.
            button.visibility = View.INVISIBLE
            button.alpha = 1f
        }.start()
    }

    fun hideDirectly(button: View, mainButton: View, container: View?) {
        // Cancelling drops any fade still running, and the end action of that fade then does not
        // run.
        button.animate().cancel()
        button.visibility = View.INVISIBLE
        button.alpha = 1f
    }
}
