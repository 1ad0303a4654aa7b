/*
 * Exposes the views of the mid-size world clock layout as public final fields, plus one bindable
 * click listener. Static inflate and bind entry points resolve the layout through the default
 * binding component. Both factories hand the work to ViewDataBinding, which builds the concrete
 * binding for this layout. The constructor fills the fields once and never reassigns them. The
 * click listener is only stored here; the subclass decides which view receives it when bindings
 * execute.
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
 * Binding of world_clock_view_mid_layout, the mid-size world clock page: toolbar, header dial, the
 * city grid and its edit-mode twin, the dial's tap area and the add-city button.
 */
public abstract class WorldClockViewMidLayoutBinding extends ViewDataBinding {
    @NonNull
    public final COUIFloatingButton button;
    @NonNull
    public final View clickView;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final NestedScrollableHost worldClockCl;
    /**
     * Nested binding of the included dial; the click listener set on this page binding is not
     * passed on to it, so its own variables are set on it directly.
     */
    @NonNull
    public final WorldCyroTiaMidBinding worldClockInclude;
    @NonNull
    public final COUIRecyclerView worldClockList;
    @NonNull
    public final COUIRecyclerView worldClockListEdit;
    @NonNull
    public final WorldClockToolbarBinding worldClockToolbarInclude;

    /**
     * Backing field for the bindable clickListener; the subclass setter writes it and
     * getClickListener returns it unchanged, so it is null until a listener is set.
     */
    @Bindable
    protected View.OnClickListener mClickListener;

    protected WorldClockViewMidLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , COUIFloatingButton button
        , View clickView
        , CoordinatorLayout coordinator
        , NestedScrollableHost worldClockCl
        , WorldCyroTiaMidBinding worldClockInclude
        , COUIRecyclerView worldClockList
        , COUIRecyclerView worldClockListEdit
        , WorldClockToolbarBinding worldClockToolbarInclude
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.clickView = clickView;
        this.coordinator = coordinator;
        this.worldClockCl = worldClockCl;
        this.worldClockInclude = worldClockInclude;
        this.worldClockList = worldClockList;
        this.worldClockListEdit = worldClockListEdit;
        this.worldClockToolbarInclude = worldClockToolbarInclude;
    }

    /**
     * Stores the listener, marks it dirty and schedules a rebind; the implementation chooses which
     * view the listener lands on.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static WorldClockViewMidLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldClockViewMidLayoutBinding>inflateInternal(inflater, R.layout.world_clock_view_mid_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds an already inflated view instead of inflating one; the view must come from
     * world_clock_view_mid_layout, because that layout id is passed to the library lookup.
     */
    public static WorldClockViewMidLayoutBinding bind(@NonNull View view) {
        return (WorldClockViewMidLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_clock_view_mid_layout);
    }
}
