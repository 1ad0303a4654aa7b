package app.clock.ui

import android.view.View

/**
 * Returns a view's alpha, scale, translation and rotation to their defaults and clears its
 * animator's interpolator and start delay.
 */
object ViewResetter {
    fun resetViewState(view: View) {
        view.alpha = 1.0f
        view.scaleX = 1.0f
        view.scaleY = 1.0f
        view.translationX = 0.0f
        view.translationY = 0.0f
        view.rotation = 0.0f
        view.rotationX = 0.0f
        view.rotationY = 0.0f
        // The pivot is centered from the measured size: 200 by 100 gives 100 and 50, while an
        // unmeasured view gets 0 and 0.
        view.pivotX = view.measuredWidth.toFloat() / 2.0f
        view.pivotY = view.measuredHeight.toFloat() / 2.0f
        view.animate().setInterpolator(null).setStartDelay(0L)
    }
}
