/*
 * Data binding for the pad split stopwatch layout. It matches the large-screen Impl, except that
 * it observes no included layout, so it tracks only two dirty bits: 0x1 for the click listener and
 * 0x2 for a full invalidation. mapBindings gathers 13 views into the array the private constructor
 * unpacks; slots 0 to 2 come from tagged views, and the rest come from the id table.
 * executeBindings reads and clears the mask under a lock and, when either bit is set, puts the
 * listener on the stopwatch text and the dot text through a reused ClickDelegate.
 */
package com.oplus.alarmclock.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;

public class StopwatchMainViewPadSplitBindingImpl extends StopwatchMainViewPadSplitBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with all bits set; the constructor's invalidateAll then sets it to exactly 0x2.
     */
    private long mDirtyFlags = -1;
    private ClickDelegate mClickListenerOnClickAndroidViewViewOnClickListener;

    static {
        sIncludes = null;

        // View ids map to slots 3 to 12 of the bindings array; slots 0 (stopWatchCl), 1
        // (stopWatch) and 2 (stopWatchDotTv) are filled from view tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_include, 3);
        sViewsWithIds.put(R.id.guide, 4);
        sViewsWithIds.put(R.id.stop_watch_list_title, 5);
        sViewsWithIds.put(R.id.title_start_tv, 6);
        sViewsWithIds.put(R.id.title_middle_tv, 7);
        sViewsWithIds.put(R.id.title_end_tv, 8);
        sViewsWithIds.put(R.id.stop_watch_list, 9);
        sViewsWithIds.put(R.id.stop_watch_rl, 10);
        sViewsWithIds.put(R.id.stop_watch_bg, 11);
        sViewsWithIds.put(R.id.stop_watch_scale, 12);
    }


    public StopwatchMainViewPadSplitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private StopwatchMainViewPadSplitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no other binding is observed, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[3]
                , (androidx.constraintlayout.widget.Guideline) bindings[4]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextView) bindings[1]
                , (com.oplus.alarmclock.view.water.WaterClockView) bindings[11]
                , (com.oplus.alarmclock.view.NestedScrollableHost) bindings[0]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextSmallView) bindings[2]
                , (com.oplus.alarmclock.view.LocalColorRecyclerView) bindings[9]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[10]
                , (com.oplus.alarmclock.stopwatch.StopWatchView) bindings[12]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]
        );
        // Clears the tags that mapBindings used to find these three views.
        this.stopWatch.setTag(null);
        this.stopWatchCl.setTag(null);
        this.stopWatchDotTv.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate bit in this class, not the listener bit as in the
                // large-screen Impl.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, whether from invalidation or a new listener, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 identifies the click listener; other ids return false so the caller knows the
        // variable does not belong to this binding.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Marks the listener bit; notifyPropertyChanged(2) tells observers of the bindable
            // property, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock means a setClickListener call made during
        // the pass schedules a fresh rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickDelegate clickListenerOnClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListener = this.mClickListener;

        // 0x3 is the listener bit 0x1 plus the invalidate bit 0x2; for example, after
        // setClickListener on a bound view the mask is 0x1, and 0x1 & 0x3 = 1, so both views are
        // updated.
        if ((dirtyFlags & 0x3L) != 0) {
            if(clickListener != null){
                // read clickListener::wrap
                clickListenerOnClickAndroidViewViewOnClickListener = (((mClickListenerOnClickAndroidViewViewOnClickListener == null) ? (mClickListenerOnClickAndroidViewViewOnClickListener = new com.oplus.alarmclock.databinding.StopwatchMainViewPadSplitBindingImpl.ClickDelegate()) : mClickListenerOnClickAndroidViewViewOnClickListener).wrap(clickListener));
            }
        }
        // The delegate is still null when no listener is set, so both views lose their click
        // handler.
        if ((dirtyFlags & 0x3L) != 0) {
            this.stopWatch.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
            this.stopWatchDotTv.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * The cached instance is reused across passes; wrap replaces its target and returns this
     * instance, or null when given null.
     */
    public static class ClickDelegate implements android.view.View.OnClickListener {
        public android.view.View.OnClickListener listener;

        public ClickDelegate wrap(android.view.View.OnClickListener listener) {
            this.listener = listener;
            return listener == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Calls the target without a null check; wrap never hands out the delegate with a null
            // target.
            this.listener.onClick(arg0);
        }
    }
}
