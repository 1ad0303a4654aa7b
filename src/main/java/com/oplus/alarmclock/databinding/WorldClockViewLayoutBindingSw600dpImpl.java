/*
 * Binds a tablet world-clock layout: it maps the inflated views into seven slots, attaches the
 * included dial-clock binding, and routes a click listener onto clickView. Three dirty bits record
 * what needs rebinding: 0x1 for an include change, 0x2 for a new listener and 0x4 for a full
 * invalidation. The setters and invalidateAll set bits and request a rebind. executeBindings then
 * takes the bits and clears them under the lock. It applies the listener when bit 0x2 or 0x4 is
 * set, and runs the include's bindings on every pass.
 */
package com.oplus.alarmclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oneplus.deskclock.R;

public class WorldClockViewLayoutBindingSw600dpImpl extends WorldClockViewLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The array holds seven slots. The root view in slot 0 includes world_dial_clock, whose
        // binding goes into slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0
            , new String[] {"world_dial_clock"}
            , new int[] {2}
            , new int[] {R.layout.world_dial_clock});
        // Slots 3 to 6 are found by view id. Slots 0 and 1 come from binding tags instead, which
        // is why the constructor clears those two tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.world_clock_list, 3);
        sViewsWithIds.put(R.id.world_clock_list_edit, 4);
        sViewsWithIds.put(R.id.button_rl, 5);
        sViewsWithIds.put(R.id.button, 6);
    }
    private com.oplus.alarmclock.databinding.WorldClockViewLayoutBindingSw600dpImpl.ClickDelegate mClickDelegate;

    public WorldClockViewLayoutBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private WorldClockViewLayoutBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument 1 is the number of tracked local fields. It matches the single include,
        // handled as localFieldId 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (com.coui.appcompat.floatingactionbutton.COUIFloatingButton) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.view.View) bindings[1]
            , (com.oplus.alarmclock.view.NestedScrollableHost) bindings[0]
            , (com.oplus.alarmclock.databinding.WorldCyroTiaBinding) bindings[2]
            , (com.oplus.alarmclock.view.LocalColorRecyclerView) bindings[3]
            , (com.oplus.alarmclock.view.LocalColorRecyclerView) bindings[4]
            );
        this.clickView.setTag(null);
        this.worldClockCl.setTag(null);
        // Registering the include lets its changes reach onFieldChange and lets it share this
        // binding's rebind cycle.
        setContainedBinding(this.worldClockInclude);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns 0x4 rather than OR-ing it, because 0x4 alone forces the listener
                // rebind. The dropped include bit is covered by invalidating the include directly
                // just below.
                mDirtyFlags = 0x4L;
        }
        worldClockInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending for this binding too.
        if (worldClockInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the click listener. Any other id returns false, so the caller knows the variable
        // was not taken.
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
        // The field is stored before the dirty bit is set, so the next executeBindings reads the
        // new listener.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same lifecycle owner, so both bindings observe together.
        worldClockInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeWorldClockInclude((com.oplus.alarmclock.databinding.WorldCyroTiaBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWorldClockInclude(com.oplus.alarmclock.databinding.WorldCyroTiaBinding WorldClockInclude, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Only fieldId 0, a change of the whole include object, marks bit 0x1. Other
                    // field ids are ignored.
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
            // Flags are taken and cleared atomically, so changes made during binding set fresh
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.oplus.alarmclock.databinding.WorldClockViewLayoutBindingSw600dpImpl.ClickDelegate clickListenerAndroidViewViewOnClickListener = null;

        // Mask 0x6 covers the listener bit and the full-invalidation bit. For example, after
        // setClickListener the flags are 0x2, 0x2 & 0x6 is not 0, and the listener is rebound.
        if ((dirtyFlags & 0x6L) != 0) {
            if (clickListener != null) {
                // read clickListener::wrap()
                    if (mClickDelegate == null) {
                        // One delegate is created lazily and reused, and wrap only swaps its
                        // target.
                        mClickDelegate = new com.oplus.alarmclock.databinding.WorldClockViewLayoutBindingSw600dpImpl.ClickDelegate();
                    }
                clickListenerAndroidViewViewOnClickListener = mClickDelegate.wrap(clickListener);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // With a null listener this passes null, which removes any listener set earlier.
            this.clickView.setOnClickListener(clickListenerAndroidViewViewOnClickListener);
        }
        executeBindingsOn(worldClockInclude);
    }
    public static class ClickDelegate implements android.view.View.OnClickListener {
        public android.view.View.OnClickListener value;
        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }

        public ClickDelegate wrap(android.view.View.OnClickListener value) {
            this.value = value;
            // Returning null for a null target keeps a delegate with no target from being
            // installed.
            return (value) == null ? null : this;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): worldClockInclude
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): null
    flag mapping end*/
}
