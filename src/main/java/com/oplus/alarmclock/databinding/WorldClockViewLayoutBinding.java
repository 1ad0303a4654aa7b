/*
 * Declares the views, the two included bindings and the click-listener variable of
 * world_clock_view_layout, with inflate and bind entry points that use DataBindingUtil's default
 * component. The subclass receives the mapped views in its constructor. Later, during a rebind, it
 * pushes the listener set through setClickListener onto clickView. getClickListener returns only
 * the stored field.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;
import com.oplus.alarmclock.R;
import com.oplus.alarmclock.view.NestedScrollableHost;

/**
 * Binding of world_clock_view_layout, the phone world clock page: toolbar, header dial, the city
 * list and its edit-mode twin, the dial's tap area, the floating divider and the add-city button.
 */
public abstract class WorldClockViewLayoutBinding extends ViewDataBinding {
    @NonNull
    public final COUIFloatingButton button;
    @NonNull
    public final View clickView;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final View floatingDivider;
    @NonNull
    public final NestedScrollableHost worldClockCl;
    /**
     * Binding of the included world_cyro_tia layout; this binding invalidates and rebinds it along
     * with itself.
     */
    @NonNull
    public final WorldCyroTiaBinding worldClockInclude;
    @NonNull
    public final COUIRecyclerView worldClockList;
    @NonNull
    public final COUIRecyclerView worldClockListEdit;
    /**
     * Binding of the included world_clock_toolbar layout, handled the same way as
     * worldClockInclude.
     */
    @NonNull
    public final WorldClockToolbarBinding worldClockToolbarInclude;

    /**
     * Protected and written only through setClickListener; null until that is called.
     */
    @Bindable
    protected View.OnClickListener mClickListener;

    /**
     * Two arguments share the type COUIRecyclerView and two share View, so a swapped order
     * compiles but binds the wrong views. Subclasses must keep this order.
     */
    protected WorldClockViewLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , COUIFloatingButton button
        , View clickView
        , CoordinatorLayout coordinator
        , View floatingDivider
        , NestedScrollableHost worldClockCl
        , WorldCyroTiaBinding worldClockInclude
        , COUIRecyclerView worldClockList
        , COUIRecyclerView worldClockListEdit
        , WorldClockToolbarBinding worldClockToolbarInclude
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.clickView = clickView;
        this.coordinator = coordinator;
        this.floatingDivider = floatingDivider;
        this.worldClockCl = worldClockCl;
        this.worldClockInclude = worldClockInclude;
        this.worldClockList = worldClockList;
        this.worldClockListEdit = worldClockListEdit;
        this.worldClockToolbarInclude = worldClockToolbarInclude;
    }

    /**
     * The subclass stores the listener, sets its dirty bit and requests a rebind; clickView
     * changes only when that rebind runs.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static WorldClockViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldClockViewLayoutBinding>inflateInternal(inflater, R.layout.world_clock_view_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static WorldClockViewLayoutBinding bind(@NonNull View view) {
        // view must be the root of world_clock_view_layout; the result is cast to this type.
        return (WorldClockViewLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_clock_view_layout);
    }
}
