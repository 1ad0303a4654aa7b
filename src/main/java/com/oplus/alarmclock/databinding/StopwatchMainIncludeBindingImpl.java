/*
 * Tracks pending work in mDirtyFlags, reading and writing it only under the instance lock.
 * invalidateAll sets the flag and requests a rebind. executeBindings clears it, so
 * hasPendingBindings is true only between those two calls.
 */
package com.oplus.alarmclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.coui.appcompat.toolbar.COUIToolbar;

/**
 * Binding for the toolbar include; it has no variables, so there is nothing to execute.
 */
public class StopwatchMainIncludeBindingImpl extends StopwatchMainIncludeBinding {
    private long mDirtyFlags = -1;

    public StopwatchMainIncludeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root is mapped into one binding slot, and slot 0 holds the toolbar passed to the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private StopwatchMainIncludeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (COUIToolbar) bindings[0]);
        // The toolbar's tag is cleared and the root's is set, so each holds only what the binding
        // put there.
        this.toolbar.setTag(null);
        setRootTag(root);
        // A rebind is requested right at construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is accepted, so every id is refused.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
