/*
 * Implements the split-screen binding: it maps seven slots from the inflated tree, nests the
 * toolbar binding in the root and shows timeInfo in the message view. Setting timeInfo or
 * invalidating sets a dirty bit and requests a rebind. executeBindings then takes and clears the
 * bits under the lock, writes the text when needed, and finally runs the toolbar binding.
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
 * Binding for world_clock_view_split_layout. Dirty bits: 0x1 timeInfo, 0x2 a full invalidation.
 */
public class WorldClockViewSplitLayoutBindingImpl extends WorldClockViewSplitLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The initial -1 is replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[] {"world_clock_toolbar"}, new int[] {3},
                new int[] {R.layout.world_clock_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Views with no expression are found by id into slots 4 to 6; slots 0 to 2 come from
        // binding tags and slot 3 is the toolbar include.
        sViewsWithIds.put(R.id.dial_word_time_tv, 4);
        sViewsWithIds.put(R.id.world_clock_list, 5);
        sViewsWithIds.put(R.id.button, 6);
    }

    public WorldClockViewSplitLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private WorldClockViewSplitLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1, yet onFieldChange never reports a change, so no field
        // observation triggers a rebind.
        super(bindingComponent, root, 1
                , (com.coui.appcompat.floatingactionbutton.COUIFloatingButton) bindings[6]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (android.widget.TextView) bindings[2]
                , (com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (androidx.recyclerview.widget.COUIRecyclerView) bindings[5]
                , (com.oplus.alarmclock.databinding.WorldClockToolbarBinding) bindings[3]
        );
        // Removes the binding tags from the three tagged views after mapBindings has used them.
        this.coordinator.setTag(null);
        this.worldClockCl.setTag(null);
        this.dialWordMsgTv.setTag(null);
        setContainedBinding(this.worldClockToolbarInclude);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the bits with the invalidation bit; 0x2 alone makes the next pass rewrite
            // the message text.
            mDirtyFlags = 0x2L;
        }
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
        // Even when this binding is clean, a pending toolbar rebind still counts as pending.
        return worldClockToolbarInclude.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable ids: 2 clickListener, 5 timeInfo.
        if (variableId == 5) {
            // Only id 5 is taken; every other id returns false, so the caller can tell the
            // variable does not belong to this layout.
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
        // Notifies id 5 before the rebind is requested.
        notifyPropertyChanged(5);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String timeInfo = mTimeInfo;
        // 0x3 is the timeInfo bit or the invalidation bit. Example: setTimeInfo("msg") sets 0x1,
        // and 0x1 & 0x3 is nonzero, so the view's text becomes "msg"; a null timeInfo reaches
        // setText(null), which empties a TextView.
        if ((dirtyFlags & 0x3L) != 0) {
            this.dialWordMsgTv.setText(timeInfo);
        }
        // Runs the toolbar binding on every pass, after the message text.
        executeBindingsOn(worldClockToolbarInclude);
    }
}
