/*
 * Exposes the views of the split-screen world clock layout as public final fields, plus one
 * bindable String, timeInfo. It provides inflate and bind factories that go through the default
 * binding component. The constructor sets the fields once from the slots the implementation
 * resolves. setTimeInfo is abstract: the implementation stores the text and applies it to the
 * message view on the next rebind. getTimeInfo returns whatever was last stored, and is null until
 * then.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;

/**
 * Binding of world_clock_view_split_layout, the split-screen world clock page: the digital time
 * with its message line (variable timeInfo) above one city list.
 */
public abstract class WorldClockViewSplitLayoutBinding extends ViewDataBinding {
    @NonNull
    public final com.coui.appcompat.floatingactionbutton.COUIFloatingButton button;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;
    @NonNull
    public final android.widget.TextView dialWordMsgTv;
    /**
     * Found by id only; no binding expression in this layout writes to this view.
     */
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView dialWordTimeTv;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout worldClockCl;
    @NonNull
    public final androidx.recyclerview.widget.COUIRecyclerView worldClockList;
    @NonNull
    public final com.oplus.alarmclock.databinding.WorldClockToolbarBinding worldClockToolbarInclude;

    /**
     * Backing field for timeInfo; the binding shows the String exactly as given, with no
     * formatting.
     */
    @Bindable
    protected String mTimeInfo;

    protected WorldClockViewSplitLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.coui.appcompat.floatingactionbutton.COUIFloatingButton button
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinator
        , android.widget.TextView dialWordMsgTv
        , com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView dialWordTimeTv
        , androidx.constraintlayout.widget.ConstraintLayout worldClockCl
        , androidx.recyclerview.widget.COUIRecyclerView worldClockList
        , com.oplus.alarmclock.databinding.WorldClockToolbarBinding worldClockToolbarInclude
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.coordinator = coordinator;
        this.dialWordMsgTv = dialWordMsgTv;
        this.dialWordTimeTv = dialWordTimeTv;
        this.worldClockCl = worldClockCl;
        this.worldClockList = worldClockList;
        this.worldClockToolbarInclude = worldClockToolbarInclude;
    }

    /**
     * Accepts null, which the implementation passes straight to setText on the message view.
     */
    public abstract void setTimeInfo(@Nullable String timeInfo);

    @Nullable
    public String getTimeInfo() {
        return mTimeInfo;
    }

    @NonNull
    public static WorldClockViewSplitLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldClockViewSplitLayoutBinding>inflateInternal(inflater, R.layout.world_clock_view_split_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Use this on a view already inflated from world_clock_view_split_layout; the layout id tells
     * the library which implementation to build.
     */
    public static WorldClockViewSplitLayoutBinding bind(@NonNull View view) {
        return (WorldClockViewSplitLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_clock_view_split_layout);
    }
}
