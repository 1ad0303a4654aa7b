/*
 * Keeps remove animations in two lists. animateRemove puts a holder in queuedRemovals,
 * runPendingAnimations moves the batch onto animation frames, and animateRemoveImpl holds it in
 * pendingRemovals while it fades. isRunning counts both lists together with the base animator, so
 * the finished callback comes only once every remove, add, move and change is done. endAnimation
 * and endAnimations cut a remove short and still report it finished.
 */
package app.clock.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose remove animation a subclass draws in animateRemoveImpl; adds, moves and
 * changes run as in DefaultItemAnimator. Removes asked for in a layout pass are queued and started
 * together by runPendingAnimations; a started remove stays in pendingRemovals until the subclass
 * takes it out and calls dispatchFinishedWhenDone.
 */
public class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * These are keys into interpolators. A type with no interpolator set gives null from
     * getInterpolatorForType.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;
    public static final int TYPE_MOVE = 3;

    protected final List<RecyclerView.ViewHolder> queuedRemovals = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final SparseArray<Interpolator> interpolators = new SparseArray<>();

    public void setInterpolatorForType(Interpolator interpolator, int type) {
        interpolators.put(type, interpolator);
    }

    public Interpolator getInterpolatorForType(int type) {
        return interpolators.get(type);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return false;
        }
        // Any animation already running on this holder is ended first, so the remove starts from
        // the view's resting state rather than from mid-animation.
        endAnimation(holder);
        ViewResetter.INSTANCE.resetViewState(holder.itemView);
        queuedRemovals.add(holder);
        // True tells RecyclerView that work is pending, so it calls runPendingAnimations
        // afterwards.
        return true;
    }

    @Override
    public void runPendingAnimations() {
        if (!queuedRemovals.isEmpty()) {
            // The queue is copied and emptied before posting, so a remove queued later starts in
            // its own batch and no holder starts twice.
            List<RecyclerView.ViewHolder> removals = new ArrayList<>(queuedRemovals);
            queuedRemovals.clear();
            for (RecyclerView.ViewHolder holder : removals) {
                // A delay of 0 still waits for the next animation frame.
                postDelayedAnimation(holder.itemView, () -> animateRemoveImpl(holder), 0L);
            }
        }
        super.runPendingAnimations();
    }

    /** Runs an animation step on the view after the delay, on an animation frame. */
    public void postDelayedAnimation(View view, Runnable runnable, long delay) {
        ViewCompat.postOnAnimationDelayed(view, runnable, delay);
    }

    /** Fades the row out over removeDuration. */
    public void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Added before dispatchRemoveStarting, so isRunning stays true for the whole fade.
        pendingRemovals.add(holder);
        dispatchRemoveStarting(holder);
        view.animate().alpha(0f).setDuration(getRemoveDuration())
                .setInterpolator(getInterpolatorForType(TYPE_REMOVE))
                .withEndAction(() -> {
                    // Alpha goes back to 1 before the holder is released, because RecyclerView
                    // reuses the view for another row.
                    view.setAlpha(1f);
                    dispatchRemoveFinished(holder);
                    pendingRemovals.remove(holder);
                    dispatchFinishedWhenDone();
                }).start();
    }

    public void dispatchFinishedWhenDone() {
        // Sent only when nothing in this class or in the base animator is still running.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public boolean isRunning() {
        return !queuedRemovals.isEmpty() || !pendingRemovals.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // A holder sits in at most one list. If it was there, its fade is cancelled, which skips
        // the end action, so the view is reset and the remove is reported finished here instead.
        if (queuedRemovals.remove(holder) || pendingRemovals.remove(holder)) {
            holder.itemView.animate().cancel();
            ViewResetter.INSTANCE.resetViewState(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Copied first because endAnimation takes holders out of both lists while the loop runs.
        List<RecyclerView.ViewHolder> all = new ArrayList<>(queuedRemovals);
        all.addAll(pendingRemovals);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
        super.endAnimations();
    }
}
