/*
 * Builds a one-second blink: the view's alpha falls from 1 to 0 over 500 ms, then rises back over
 * 500 ms, and onEnd runs once the pair finishes unless it was cancelled.
 */
package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/** Builds the blink of a paused timer's text. */
class AnimatorManager {
    fun createFlashAnimator(view: View, onEnd: () -> Unit): AnimatorSet {
        val out = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(500)
        val back = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(500)
        return AnimatorSet().apply {
            playSequentially(out, back)
            addListener(object : AnimatorListenerAdapter() {
                // Reset on each start, so a set cancelled once still calls onEnd when a later run
                // ends. An Animator reports end after a cancel too, hence the flag.
                private var cancelled = false
                override fun onAnimationStart(animation: Animator) {
                    cancelled = false
                }
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }
                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) onEnd()
                }
            })
        }
    }
}
