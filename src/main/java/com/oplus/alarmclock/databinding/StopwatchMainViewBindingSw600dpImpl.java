/*
 * Data binding for the large-screen variant of the stopwatch main view. mapBindings collects 13
 * views: indices 0 to 2 come from tagged views, and the rest come from the id table built in the
 * static block. A single dirty bitmask records what has changed: 0x1 for the included stopwatch
 * layout, 0x2 for the click listener and 0x4 for a full invalidation. executeBindings takes that
 * mask and sets the listener, wrapped in a reused ClickDelegate, on the stopwatch text and the dot
 * text.
 */
package com.oplus.alarmclock.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;

public class StopwatchMainViewBindingSw600dpImpl extends StopwatchMainViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x4.
     */
    private long mDirtyFlags = -1;
    private ClickDelegate mClickListenerOnClickAndroidViewViewOnClickListener;

    static {
        sIncludes = null;

        // Maps each view id to its slot in the bindings array passed to the private constructor;
        // slots 0 to 2 are absent because those views are located through their tags.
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


    public StopwatchMainViewBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private StopwatchMainViewBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for observing the included layout binding, and
        // one view argument is passed as null.
        super(bindingComponent, root, 1
                , (android.view.View) bindings[3]
                , (androidx.constraintlayout.widget.Guideline) bindings[4]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextView) bindings[1]
                , (com.oplus.alarmclock.view.water.WaterClockView) bindings[11]
                , (com.oplus.alarmclock.view.NestedScrollableHost) bindings[0]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextSmallView) bindings[2]
                , null
                , (com.oplus.alarmclock.view.LocalColorRecyclerView) bindings[9]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[10]
                , (com.oplus.alarmclock.stopwatch.StopWatchView) bindings[12]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]
        );
        // Clears the tags that mapBindings used to locate these views, leaving the tags free for
        // other use.
        this.stopWatch.setTag(null);
        this.stopWatchCl.setTag(null);
        this.stopWatchDotTv.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the whole mask, so any partial bits are folded into the single
                // invalidate bit 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the click listener, the same id used in notifyPropertyChanged below;
        // any other id is reported as not set.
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included stopwatch layout; changes to any other field are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeStopWatchInclude((com.oplus.alarmclock.databinding.StopwatchMainIncludeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStopWatchInclude(com.oplus.alarmclock.databinding.StopwatchMainIncludeBinding StopWatchInclude, int fieldId) {
        // Only a whole-object change (fieldId 0) marks bit 0x1, and executeBindings masks with
        // 0x6, so this bit alone never touches the click listeners.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the mask under the lock, so a change made during this pass sets new
        // bits and schedules another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickDelegate clickListenerOnClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListener = this.mClickListener;

        // 0x6 combines the listener bit 0x2 and the invalidate bit 0x4; right after construction
        // the mask is 0x4, and 0x4 & 0x6 = 0x4, so the listener is applied.
        if ((dirtyFlags & 0x6L) != 0) {
            if(clickListener != null){
                // read clickListener::wrap
                clickListenerOnClickAndroidViewViewOnClickListener = (((mClickListenerOnClickAndroidViewViewOnClickListener == null) ? (mClickListenerOnClickAndroidViewViewOnClickListener = new com.oplus.alarmclock.databinding.StopwatchMainViewBindingSw600dpImpl.ClickDelegate()) : mClickListenerOnClickAndroidViewViewOnClickListener).wrap(clickListener));
            }
        }
        // When clickListener is null the delegate stays null, so this clears the click handlers on
        // both views.
        if ((dirtyFlags & 0x6L) != 0) {
            this.stopWatch.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
            this.stopWatchDotTv.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * A single instance is cached and rewrapped on each pass, so the views share one delegate
     * whose target is the latest listener.
     */
    public static class ClickDelegate implements android.view.View.OnClickListener {
        public android.view.View.OnClickListener listener;

        public ClickDelegate wrap(android.view.View.OnClickListener listener) {
            this.listener = listener;
            // Returns null for a null listener, so views are never given a delegate with no
            // target.
            return listener == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.listener.onClick(arg0);
        }
    }
}
