/*
 * Binds the tablet world clock layout. It maps the tree into 16 slots, passes them to the base
 * class, and then drives updates from a dirty mask. setTimeInfo and setClickListener store the
 * value, set their bit and request a rebind. executeBindings takes and clears the mask, writes
 * timeInfo into both message text views, wraps the listener in a reused ClickDelegate for
 * dialClockBigCl, and finally rebinds the toolbar include. invalidateAll and hasPendingBindings
 * cover the include as well, so a full refresh here also refreshes the toolbar.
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
 * Binding for world_clock_view_large_layout. Dirty bits: 0x1 timeInfo, 0x2 clickListener, 0x4 a full invalidation.
 */
public class WorldClockViewLargeLayoutBindingImpl extends WorldClockViewLargeLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    /**
     * Created on the first rebind with a non-null listener and reused by every later wrap call.
     */
    private WorldCyroTiaBindingImpl.ClickDelegate mClickDelegate;

    static {
        // 16 slots. The toolbar include lives inside the root (slot 0), and its binding goes to
        // slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(0, new String[] {"world_clock_toolbar"}, new int[] {5},
                new int[] {R.layout.world_clock_toolbar});
        // Slots 6 to 15 are found by id. Slots 0 to 4 are found by binding tags, which the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cyro_tia_cl, 6);
        sViewsWithIds.put(R.id.cyro_tia_big_rl, 7);
        sViewsWithIds.put(R.id.cyro_tia_bg_big, 8);
        sViewsWithIds.put(R.id.cyro_tia_big_table, 9);
        sViewsWithIds.put(R.id.cyro_tia_big_hour, 10);
        sViewsWithIds.put(R.id.cyro_tia_big_minute, 11);
        sViewsWithIds.put(R.id.cyro_tia_big_second, 12);
        sViewsWithIds.put(R.id.dial_word_time_big_tv, 13);
        sViewsWithIds.put(R.id.world_clock_big_list, 14);
        sViewsWithIds.put(R.id.button, 15);
    }

    public WorldClockViewLargeLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private WorldClockViewLargeLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are not in parameter order: button is slot 15 but the first view argument, and
        // worldClockContent is slot 1. sIncludes, sViewsWithIds and these casts must change
        // together.
        super(bindingComponent, root, 1
                , (com.coui.appcompat.floatingactionbutton.COUIFloatingButton) bindings[15]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (com.oplus.alarmclock.view.dial.AlarmDialView) bindings[8]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaHour) bindings[10]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute) bindings[11]
                , (android.widget.RelativeLayout) bindings[7]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond) bindings[12]
                , (com.oplus.alarmclock.view.dial.AlarmDialView) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (android.view.View) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView) bindings[13]
                , (androidx.recyclerview.widget.COUIRecyclerView) bindings[14]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (com.oplus.alarmclock.databinding.WorldClockToolbarBinding) bindings[5]
        );
        // Clears the binding tags of the five tag-found views, the root among them.
        this.coordinator.setTag(null);
        this.worldClockContent.setTag(null);
        this.dialMsgBigTv.setTag(null);
        this.dialWordMsgBigTv.setTag(null);
        this.dialClockBigCl.setTag(null);
        // Links the toolbar include to this binding, so it is rebound through executeBindingsOn in
        // executeBindings.
        setContainedBinding(this.worldClockToolbarInclude);
        setRootTag(root);
        // Starts with the full-invalidation bit, so the first rebind writes timeInfo and the
        // listener, both null until set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending 0x1 or 0x2 bits; 0x4 alone passes both masks in
            // executeBindings.
            mDirtyFlags = 0x4L;
        }
        // The include keeps its own flags, so it is invalidated separately.
        worldClockToolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked only when this binding is clean; a pending toolbar rebind keeps the whole layout
        // pending.
        return worldClockToolbarInclude.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable ids: 2 clickListener, 5 timeInfo.
        if (variableId == 5) {
            // The cast throws ClassCastException for a non-String value; returning true tells the
            // caller the id was handled.
            setTimeInfo((String) variable);
            return true;
        }
        if (variableId == 2) {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setTimeInfo(@Nullable String timeInfo) {
        // Stored outside the lock; executeBindings reads the field after taking the mask, so the
        // newest value wins.
        this.mTimeInfo = timeInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are told before the views change, which happens only when the scheduled rebind
        // runs.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the mask in one locked step. A setter that runs during the rebind
            // sets a new bit and schedules its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String timeInfo = mTimeInfo;
        View.OnClickListener clickListener = mClickListener;
        // 0x5 means timeInfo changed or everything was invalidated. Example: after only
        // setClickListener the mask is 0x2, and 0x2 & 0x5 is 0, so the text views are not
        // rewritten. After setTimeInfo it is 0x1, which passes.
        if ((dirtyFlags & 0x5L) != 0) {
            // Both text views get the same string; a null timeInfo goes to setText as it stands.
            this.dialMsgBigTv.setText(timeInfo);
            this.dialWordMsgBigTv.setText(timeInfo);
        }
        // 0x6 means the listener changed or everything was invalidated. After only setTimeInfo,
        // 0x1 & 0x6 is 0, and the listener is left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            WorldCyroTiaBindingImpl.ClickDelegate delegate = null;
            if (clickListener != null) {
                delegate = (mClickDelegate == null ? (mClickDelegate = new WorldCyroTiaBindingImpl.ClickDelegate()) : mClickDelegate).wrap(clickListener);
            }
            // With a null listener the delegate stays null, which removes the tap handler from
            // dialClockBigCl.
            this.dialClockBigCl.setOnClickListener(delegate);
        }
        // Runs on every rebind, after this binding's views; the include checks its own flags to
        // decide whether to update.
        executeBindingsOn(worldClockToolbarInclude);
    }
}
