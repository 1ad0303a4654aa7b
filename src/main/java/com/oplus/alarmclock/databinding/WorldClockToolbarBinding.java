/*
 * Declares the two views of world_clock_toolbar, an AppBarLayout and the COUIToolbar inside it. It
 * also gives two ways to get a binding for that layout, inflating a new tree or binding one
 * already inflated, both using DataBindingUtil's default component.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.alarmclock.R;

/**
 * Binding of world_clock_toolbar: the app bar of a world clock page and its toolbar.
 */
public abstract class WorldClockToolbarBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final COUIToolbar toolbar;

    /**
     * Protected, so only a subclass builds it after mapping the views; the final fields keep those
     * views for the binding's lifetime.
     */
    protected WorldClockToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppBarLayout appBarLayout
        , COUIToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public static WorldClockToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldClockToolbarBinding>inflateInternal(inflater, R.layout.world_clock_toolbar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static WorldClockToolbarBinding bind(@NonNull View view) {
        // Unlike inflate, this attaches to an existing tree: view must be the root of
        // world_clock_toolbar, and the result is cast to this type.
        return (WorldClockToolbarBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_clock_toolbar);
    }
}
