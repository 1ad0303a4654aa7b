/*
 * Binds the phone world clock layout. It maps the tree into 9 slots, hands them to the base class,
 * and uses a dirty mask to decide when to touch clickView. setClickListener sets bit 0x1 and
 * requests a rebind. executeBindings takes and clears the mask, sets the listener wrapped in a
 * reused ClickDelegate on clickView, and then rebinds the dial include and the toolbar include.
 * invalidateAll and hasPendingBindings cover both includes, so a refresh or a pending-work query
 * spans the whole page.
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
 * Binding for world_clock_view_layout. Dirty bits: 0x1 clickListener, 0x2 a full invalidation.
 * The toolbar include (slot 3) sits in the root and the dial include (slot 2) in world_clock_cl
 * (slot 1); the click listener goes on click_view (slot 4).
 */
public class WorldClockViewLayoutBindingImpl extends WorldClockViewLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1;
    /**
     * Created on the first rebind with a non-null listener and reused afterwards. It is the same
     * delegate class the large layout binding uses.
     */
    private WorldCyroTiaBindingImpl.ClickDelegate mClickDelegate;

    static {
        // Nine slots: 5 to 8 are found by id, 0, 1 and 4 by binding tags, and 2 and 3 hold the
        // include bindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, new String[] {"world_clock_toolbar"}, new int[] {3},
                new int[] {R.layout.world_clock_toolbar});
        sIncludes.setIncludes(1, new String[] {"world_cyro_tia"}, new int[] {2},
                new int[] {R.layout.world_cyro_tia});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.world_clock_list, 5);
        sViewsWithIds.put(R.id.world_clock_list_edit, 6);
        sViewsWithIds.put(R.id.floating_divider, 7);
        sViewsWithIds.put(R.id.button, 8);
    }

    public WorldClockViewLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private WorldClockViewLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields. Slot order differs from parameter order: button is slot 8 but
        // the first view argument. sIncludes, sViewsWithIds and these casts must change together.
        super(bindingComponent, root, 2
                , (com.coui.appcompat.floatingactionbutton.COUIFloatingButton) bindings[8]
                , (android.view.View) bindings[4]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (android.view.View) bindings[7]
                , (com.oplus.alarmclock.view.NestedScrollableHost) bindings[1]
                , (com.oplus.alarmclock.databinding.WorldCyroTiaBinding) bindings[2]
                , (androidx.recyclerview.widget.COUIRecyclerView) bindings[5]
                , (androidx.recyclerview.widget.COUIRecyclerView) bindings[6]
                , (com.oplus.alarmclock.databinding.WorldClockToolbarBinding) bindings[3]
        );
        // Clears the binding tags on the three tag-found views, the root among them; views found
        // by id keep theirs.
        this.clickView.setTag(null);
        this.coordinator.setTag(null);
        this.worldClockCl.setTag(null);
        // Both includes are linked to this binding, so executeBindingsOn in executeBindings
        // rebinds them.
        setContainedBinding(this.worldClockInclude);
        setContainedBinding(this.worldClockToolbarInclude);
        setRootTag(root);
        // Sets 0x2, so the first rebind installs the listener, or null when none was set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites a pending 0x1; 0x2 alone passes the 0x3 test in executeBindings.
            mDirtyFlags = 0x2L;
        }
        // Each include keeps its own flags, so both are invalidated before the single rebind
        // request.
        worldClockInclude.invalidateAll();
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
        // Reached only when this binding is clean; the || stops at the dial include when that
        // include is pending.
        return worldClockInclude.hasPendingBindings() || worldClockToolbarInclude.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 2 is clickListener.
        if (variableId == 2) {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            // The field is stored outside the lock; executeBindings reads it after taking the
            // mask.
            mDirtyFlags |= 0x1L;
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
            // Copies and clears the mask in one locked step. A setter running during the rebind
            // sets a new bit and schedules another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = mClickListener;
        // 0x3 means the listener changed or everything was invalidated. With a clean mask, 0 & 0x3
        // is 0, so clickView keeps its listener while the includes below still get their turn.
        if ((dirtyFlags & 0x3L) != 0) {
            WorldCyroTiaBindingImpl.ClickDelegate delegate = null;
            if (clickListener != null) {
                delegate = (mClickDelegate == null ? (mClickDelegate = new WorldCyroTiaBindingImpl.ClickDelegate()) : mClickDelegate).wrap(clickListener);
            }
            // A null listener leaves delegate null and removes clickView's click handling.
            this.clickView.setOnClickListener(delegate);
        }
        // The dial include is rebound first, then the toolbar. Both run on every rebind, and each
        // checks its own flags.
        executeBindingsOn(worldClockInclude);
        executeBindingsOn(worldClockToolbarInclude);
    }
}
