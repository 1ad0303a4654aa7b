/*
 * Implements the mid-size dial binding with the same dirty-bit scheme as WorldCyroTiaBindingImpl.
 * Setters set a bit and request a rebind, and executeBindings takes and clears the bits under the
 * lock, then rewrites the message texts and the digital time listener as the bits require. Slots
 * keep the numbering of the full dial even though two of its views are absent. The click wrapper
 * is WorldCyroTiaBindingImpl.ClickDelegate, created once per binding.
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
 * Binding for world_cyro_tia_mid. Dirty bits: 0x1 timeInfo, 0x2 clickListener, 0x4 a full
 * invalidation. timeInfo is the text of both message lines; the click listener goes on the digital
 * time.
 */
public class WorldCyroTiaMidBindingImpl extends WorldCyroTiaMidBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    /**
     * Null until the first non-null listener is bound, then retargeted on each later one.
     */
    private WorldCyroTiaBindingImpl.ClickDelegate mClickDelegate;

    static {
        // Slots 0 to 3 (root, both message lines, digital time) are found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // Slots 5 and 6 are never filled here, and the constructor does not read them.
        sViewsWithIds.put(R.id.cyro_tia_rl, 4);
        sViewsWithIds.put(R.id.cyro_tia_hour, 7);
        sViewsWithIds.put(R.id.cyro_tia_minute, 8);
        sViewsWithIds.put(R.id.cyro_tia_second, 9);
        sViewsWithIds.put(R.id.world_clock_divider, 10);
    }

    public WorldCyroTiaMidBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots although only nine are used, so slot numbers match WorldCyroTiaBindingImpl.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private WorldCyroTiaMidBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaHour) bindings[7]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute) bindings[8]
                , (android.widget.RelativeLayout) bindings[4]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond) bindings[9]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaMsgTextView) bindings[1]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaMsgTextView) bindings[2]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView) bindings[3]
                , (android.view.View) bindings[10]
        );
        // Clears the binding tags on the four views that mapBindings found by tag.
        this.cyroTiaCl.setTag(null);
        this.dialMsgTv.setTag(null);
        this.dialWordMsgTv.setTag(null);
        this.dialWordTimeTv.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 flags with 0x4, so the first rebind applies both values, nulls
        // included.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops any single pending bits; 0x4 is inside both executeBindings masks,
            // so nothing is lost.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nothing is included here, so only these bits count.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable ids: 2 clickListener, 5 timeInfo.
        if (variableId == 2) {
            // A value of the wrong type throws ClassCastException rather than returning false.
            setClickListener((View.OnClickListener) variable);
            return true;
        } else if (variableId == 5) {
            setTimeInfo((String) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setTimeInfo(@Nullable String timeInfo) {
        this.mTimeInfo = timeInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires for id 5 before the rebind is scheduled.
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
            // Snapshot and reset under the lock; changes arriving later set bits for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String timeInfo = mTimeInfo;
        View.OnClickListener clickListener = mClickListener;
        // Runs on 0x1 or 0x4. Example: flags of 0x3 after both setters pass both masks, since 0x3
        // & 0x5 = 0x1 and 0x3 & 0x6 = 0x2, so text and listener are both applied in one pass.
        if ((dirtyFlags & 0x5L) != 0) {
            this.dialMsgTv.setText(timeInfo);
            this.dialWordMsgTv.setText(timeInfo);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            WorldCyroTiaBindingImpl.ClickDelegate delegate = null;
            if (clickListener != null) {
                // Reuses the one wrapper, retargeting it to the new listener instead of allocating
                // another.
                delegate = (mClickDelegate == null ? (mClickDelegate = new WorldCyroTiaBindingImpl.ClickDelegate()) : mClickDelegate).wrap(clickListener);
            }
            // A null delegate clears any listener the view had.
            this.dialWordTimeTv.setOnClickListener(delegate);
        }
    }

}
