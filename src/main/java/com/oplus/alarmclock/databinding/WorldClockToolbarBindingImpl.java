/*
 * Binds a toolbar layout that has nothing to bind. It maps the root and the toolbar into two slots
 * and keeps only a dirty flag, so the library's rebind cycle can tell whether a rebind is still
 * pending; executeBindings just clears that flag.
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
 * Binding for world_clock_toolbar. It has no variables; the root (slot 0) is found by its tag and
 * the toolbar (slot 1) by its id.
 */
public class WorldClockToolbarBindingImpl extends WorldClockToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with all bits set and becomes 0x1 in the constructor's invalidateAll. executeBindings
     * resets it to 0, and that is all hasPendingBindings reports on.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
    }

    public WorldClockToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root, found by tag, and 1 for the toolbar, found by id. sIncludes
        // is null because the layout has no includes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private WorldClockToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields; onFieldChange returns false for any input.
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[0]
                , (com.coui.appcompat.toolbar.COUIToolbar) bindings[1]
        );
        // Clears the tag used to find the root; the toolbar was found by id, so its tags are left
        // alone.
        this.appBarLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused with false, whatever the value.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions, a rebind only marks the binding clean. A containing binding
            // that calls executeBindingsOn on it relies on this to clear hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
}
