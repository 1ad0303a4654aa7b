/*
 * Drives the timer page's view swaps. setupViews stores the two picker-side views.
 * animatePickerOut fades the picker, those views and the list out upward while the progress view
 * fades in, and animatePickerIn fades them back. animateProgressOut hides the progress view.
 * fadeOut and fadeIn do the shared steps and pass over null views, so calls made before setupViews
 * only leave the two stored views untouched, and resetViews undoes a fade that was cut short.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

/** The timer page's switches between the picker and the countdown, and the paused blink. */
public class TimerAnimationHelper {
    /** Called when an animation ends. */
    public static class AnimationCallback extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    }

    /**
     * Both are set only by setupViews; until then they stay null and every animation passes over
     * them.
     */
    private View addTimerLayout;
    private View timerList;

    public void setupViews(View addTimerLayout, View timerList) {
        this.addTimerLayout = addTimerLayout;
        this.timerList = timerList;
    }

    /** Fades the picker and the preset list out and the countdown in. */
    public void animatePickerOut(int duration, int translationY, boolean hidden, View picker, View progress) {
        fadeOut(picker, duration, translationY);
        fadeOut(addTimerLayout, duration, translationY);
        fadeOut(timerList, duration, translationY);
        // The view is made visible at alpha 0 first, so it does not show at full opacity for a
        // frame before the fade starts.
        progress.setVisibility(View.VISIBLE);
        progress.setAlpha(0f);
        progress.animate().alpha(1f).setDuration(duration).start();
    }

    public void animateProgressOut(int duration, View progress, AnimationCallback callback) {
        ObjectAnimator a = ObjectAnimator.ofFloat(progress, View.ALPHA, progress.getAlpha(), 0f);
        // Clamped to at least 1 ms, because a negative duration would make setDuration throw; 0
        // and -5 both become 1.
        a.setDuration(Math.max(duration, 1));
        // Added before callback, so the view is already INVISIBLE and back at alpha 1 when
        // callback runs. onAnimationEnd also comes after a cancel, so the reset happens either
        // way.
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(View.INVISIBLE);
                progress.setAlpha(1f);
            }
        });
        a.addListener(callback);
        a.start();
    }

    public void animatePickerIn(int duration, Integer minScroll, boolean hidden, int translationY, View picker,
            Activity activity) {
        fadeIn(picker, duration);
        fadeIn(addTimerLayout, duration);
        fadeIn(timerList, duration);
    }

    /**
     * A single one-second pass; callback hears start, cancel and end of the whole set, not of its
     * two halves.
     */
    public AnimatorSet createBlinkAnimator(View view, AnimationCallback callback) {
        ObjectAnimator out = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(500);
        ObjectAnimator in = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, in);
        set.addListener(callback);
        return set;
    }

    private static void fadeOut(View v, int duration, int translationY) {
        if (v == null) {
            return;
        }
        // Moves up by translationY while fading. The end action restores alpha and translation, so
        // the GONE view is at rest when fadeIn shows it again. A cancelled animation skips this
        // action.
        v.animate().alpha(0f).translationY(-translationY).setDuration(duration).withEndAction(() -> {
            v.setVisibility(View.GONE);
            v.setAlpha(1f);
            v.setTranslationY(0f);
        }).start();
    }

    private static void fadeIn(View v, int duration) {
        if (v == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        // Starting from alpha 0 keeps a view that was already visible from jumping to full opacity
        // and back.
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(duration).start();
    }

    /** Puts the picker-side views back to their resting look after an animation. */
    public void resetViews() {
        for (View v : new View[]{addTimerLayout, timerList}) {
            if (v != null) {
                // Cancelling stops a running fadeOut before its end action runs, so alpha and
                // translation are set back here by hand; visibility is left as it is.
                v.animate().cancel();
                v.setAlpha(1f);
                v.setTranslationY(0f);
            }
        }
    }
}
