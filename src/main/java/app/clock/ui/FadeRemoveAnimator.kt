/*
 * RecyclerView item animator that removes rows with a fade and uses one path interpolator for both
 * remove and move animations. A removal runs on the row's ViewPropertyAnimator and keeps the
 * holder in pendingRemovals until the end callback. That callback restores alpha to 1 so recycled
 * rows come back visible. Change animations are off, and delayed animation steps are posted for
 * the next animation frame instead of waiting.
 */
package app.clock.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.PathInterpolator

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class FadeRemoveAnimator : BaseItemAnimator() {
    /**
     * Fade length in milliseconds, set to 160 in init, shorter than the 417 ms remove and move
     * durations.
     */
    var animDuration: Long = 0L

    companion object {
        @JvmField
        val interpolator: PathInterpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }

    init {
        setInterpolatorForType(interpolator, BaseItemAnimator.TYPE_REMOVE)
        setInterpolatorForType(interpolator, BaseItemAnimator.TYPE_MOVE)
        this.removeDuration = 417L
        this.moveDuration = 417L
        this.animDuration = 160L
        this.supportsChangeAnimations = false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        // Marks the holder recyclable before the base class handles the removal.
        holder?.setIsRecyclable(true)
        return super.animateRemove(holder)
    }

    override fun postDelayedAnimation(view: View, runnable: Runnable, delay: Long) {
        // The requested delay is ignored; the runnable is posted to run on the view's next
        // animation frame.
        ViewCompat.postOnAnimationDelayed(view, runnable, 0L)
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animator = view.animate()
        // Added before the animation starts, so dispatchFinishedWhenDone treats the removal as
        // still running until onAnimationEnd takes the holder out.
        this.pendingRemovals.add(holder)
        animator.setDuration(this.animDuration)
            .alpha(0.0f)
            .setListener(AlphaResetListener(animator, view))
            .start()
        // The same animator is then given the remove duration and a second listener, which reports
        // the removal start and, on end, does the remaining bookkeeping.
        animator.setDuration(this.removeDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    this@FadeRemoveAnimator.dispatchRemoveStarting(holder)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The listener is cleared and alpha reset before the finish is dispatched, so
                    // a reused holder is visible and detached from this listener. The holder
                    // leaves pendingRemovals before dispatchFinishedWhenDone checks for remaining
                    // work.
                    animator.setListener(null)
                    view.alpha = 1.0f
                    this@FadeRemoveAnimator.dispatchRemoveFinished(holder)
                    this@FadeRemoveAnimator.pendingRemovals.remove(holder)
                    this@FadeRemoveAnimator.dispatchFinishedWhenDone()
                }
            })
            .start()
    }

    /**
     * When the fade ends, clears the animator's listener and restores full alpha.
     */
    private class AlphaResetListener(
        private val viewAnimator: ViewPropertyAnimator,
        private val view: View
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            viewAnimator.setListener(null)
            view.alpha = 1.0f
        }
    }
}
