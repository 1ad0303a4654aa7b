/*
 * Binds the phone stopwatch layout. It maps the inflated tree into numbered slots, hands them to
 * the base class, and keeps a dirty mask that decides what executeBindings must update.
 * setClickListener and onFieldChange set bits in mDirtyFlags and ask for a rebind. executeBindings
 * takes and clears the mask under the object's lock, installs the listener wrapped in a reused
 * ClickDelegate on stopWatch and stopWatchDotTv, and then rebinds the included layout.
 * invalidateAll and hasPendingBindings also reach into that include, so it must be bound in slot
 * 13.
 */
package com.oplus.alarmclock.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;

/**
 * Binding for the phone stopwatch layout. Dirty bits: 0x1 means the included layout changed, 0x2
 * the click listener, 0x4 a full invalidation. The toolbar include (slot 13) sits in the
 * ConstraintLayout tagged binding_14.
 */
public class StopwatchMainViewBindingImpl extends StopwatchMainViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x4 before
     * any rebind can read it. Every read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1;
    /**
     * Created on the first executeBindings that sees a non-null listener and reused after that.
     * Each later rebind calls wrap with the current listener instead of allocating a new delegate.
     */
    private StopwatchMainViewBindingSw600dpImpl.ClickDelegate mClickListenerOnClickAndroidViewViewOnClickListener;

    static {
        // Sized to the 15 slots that mapBindings fills; only the view in slot 14 contains an
        // include.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // stopwatch_main_include is found inside the view in slot 14, and its binding is stored in
        // slot 13.
        sIncludes.setIncludes(14, new String[]{"stopwatch_main_include"}, new int[]{13},
                new int[]{R.layout.stopwatch_main_include});
        // Maps view ids to slots 3 to 12. Slots 0, 1, 2 and 14 are found by their binding tags
        // instead, which is why the constructor clears those tags.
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

    public StopwatchMainViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns an array of 15 entries indexed by slot; the
        // private constructor then casts each entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private StopwatchMainViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: for example, stopWatchCl is slot 0 but the
        // fifth view argument. Any layout change must update sIncludes, sViewsWithIds and these
        // casts together.
        super(bindingComponent, root, 1
                , (android.view.View) bindings[3]
                , (androidx.constraintlayout.widget.Guideline) bindings[4]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextView) bindings[1]
                , (com.oplus.alarmclock.view.water.WaterClockView) bindings[11]
                , (com.oplus.alarmclock.view.NestedScrollableHost) bindings[0]
                , (com.oplus.alarmclock.stopwatch.StopWatchTextSmallView) bindings[2]
                , (StopwatchMainIncludeBinding) bindings[13]
                , (com.oplus.alarmclock.view.LocalColorRecyclerView) bindings[9]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[10]
                , (com.oplus.alarmclock.stopwatch.StopWatchView) bindings[12]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]
        );
        ((View) bindings[14]).setTag(null);
        // The tags used to locate these views are cleared so they no longer carry a binding marker
        // once mapped. Views found by id keep their tags.
        this.stopWatch.setTag(null);
        this.stopWatchCl.setTag(null);
        this.stopWatchDotTv.setTag(null);
        // Registers the include as contained by this binding, so it is rebound as part of this
        // binding's executeBindings through executeBindingsOn.
        setContainedBinding(this.stopWatchInclude);
        // Stores this binding on the root view, so a later bind on the same root returns this
        // instance.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings sets a listener on both views. If
        // no listener was given, that listener is null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops any pending 0x1 or 0x2 bits. 0x4 alone
                // already passes the 0x6 test in executeBindings.
                mDirtyFlags = 0x4L;
        }
        // The include keeps its own flags, so it is invalidated separately and later rebound by
        // executeBindingsOn.
        stopWatchInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when this binding is clean; pending work in the include still counts as
        // pending for the whole layout.
        return stopWatchInclude.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the click listener.
        if (2 == variableId) {
            // The cast throws ClassCastException when variable is not an OnClickListener. A null
            // variable is accepted and removes the listener on the next rebind.
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // The field is stored outside the lock; executeBindings reads it after taking the flags,
        // so it sees the newest value.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of property 2 are told before the views change; the views change only when the
        // scheduled executeBindings runs.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 with field id 0 sets bit 0x1 and returns true. Any other change
        // returns false and leaves the mask alone.
        if (localFieldId == 0 && fieldId == 0) {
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
        synchronized(this) {
            // Copies and clears the mask in one locked step. A setter that runs during this rebind
            // sets a fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StopwatchMainViewBindingSw600dpImpl.ClickDelegate clickListenerOnClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListener = this.mClickListener;

        // 0x6 combines the listener bit and the full-invalidation bit. Example: after
        // invalidateAll the mask is 0x4, and 0x4 & 0x6 is 0x4, so the listeners are set. After
        // only an include change the mask is 0x1, and 0x1 & 0x6 is 0, so the views keep their
        // current listeners.
        if ((dirtyFlags & 0x6L) != 0) {
            if(clickListener != null){
                // A null listener skips wrapping and leaves the local null, which removes click
                // handling from both views below.
                clickListenerOnClickAndroidViewViewOnClickListener = (((mClickListenerOnClickAndroidViewViewOnClickListener == null) ? (mClickListenerOnClickAndroidViewViewOnClickListener = new StopwatchMainViewBindingSw600dpImpl.ClickDelegate()) : mClickListenerOnClickAndroidViewViewOnClickListener).wrap(clickListener));
            }
            // The big time text and the small dot text get the same object returned by wrap.
            this.stopWatch.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
            this.stopWatchDotTv.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
        }
        // Runs on every rebind, after this binding's own views are updated, whatever the mask
        // holds; the include checks its own flags.
        executeBindingsOn(stopWatchInclude);
    }
}
