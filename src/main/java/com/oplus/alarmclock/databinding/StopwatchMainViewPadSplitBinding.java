/*
 * Abstract data binding for the pad split stopwatch layout: it holds the thirteen views found in
 * that layout and a bindable click listener. The constructor only stores the views; subclasses
 * supply setClickListener and the binding logic. The static inflate and bind methods without a
 * component argument pass DataBindingUtil's default component to the deprecated overloads. Those
 * overloads resolve the layout through ViewDataBinding by the stopwatch_main_view_pad_split
 * resource.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.stopwatch.StopWatchTextSmallView;
import com.oplus.alarmclock.stopwatch.StopWatchTextView;
import com.oplus.alarmclock.stopwatch.StopWatchView;
import com.oplus.alarmclock.view.LocalColorRecyclerView;
import com.oplus.alarmclock.view.NestedScrollableHost;
import com.oplus.alarmclock.view.water.WaterClockView;

public abstract class StopwatchMainViewPadSplitBinding extends ViewDataBinding {

    @NonNull
    public final View buttonInclude;

    @NonNull
    public final Guideline guide;

    @NonNull
    public final StopWatchTextView stopWatch;

    @NonNull
    public final WaterClockView stopWatchBg;

    @NonNull
    public final NestedScrollableHost stopWatchCl;

    @NonNull
    public final StopWatchTextSmallView stopWatchDotTv;

    @NonNull
    public final LocalColorRecyclerView stopWatchList;

    @NonNull
    public final LinearLayout stopWatchListTitle;

    @NonNull
    public final RelativeLayout stopWatchRl;

    @NonNull
    public final StopWatchView stopWatchScale;

    @NonNull
    public final TextView titleEndTv;

    @NonNull
    public final TextView titleMiddleTv;

    @NonNull
    public final TextView titleStartTv;

    /**
     * Holds the listener last passed to setClickListener; getClickListener returns it, and the
     * subclass reads it when it rebinds.
     */
    @Bindable
    public View.OnClickListener mClickListener;

    /**
     * The local field count goes to ViewDataBinding to size its table of observed fields; each
     * view argument is stored unchanged in its final field.
     */
    public StopwatchMainViewPadSplitBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View buttonInclude
        , Guideline guide
        , StopWatchTextView stopWatch
        , WaterClockView stopWatchBg
        , NestedScrollableHost stopWatchCl
        , StopWatchTextSmallView stopWatchDotTv
        , LocalColorRecyclerView stopWatchList
        , LinearLayout stopWatchListTitle
        , RelativeLayout stopWatchRl
        , StopWatchView stopWatchScale
        , TextView titleEndTv
        , TextView titleMiddleTv
        , TextView titleStartTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonInclude = buttonInclude;
        this.guide = guide;
        this.stopWatch = stopWatch;
        this.stopWatchBg = stopWatchBg;
        this.stopWatchCl = stopWatchCl;
        this.stopWatchDotTv = stopWatchDotTv;
        this.stopWatchList = stopWatchList;
        this.stopWatchListTitle = stopWatchListTitle;
        this.stopWatchRl = stopWatchRl;
        this.stopWatchScale = stopWatchScale;
        this.titleEndTv = titleEndTv;
        this.titleMiddleTv = titleMiddleTv;
        this.titleStartTv = titleStartTv;
    }

    /**
     * Subclasses must store the listener, mark it dirty and request a rebind, as the Impl class
     * does.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Inflates the layout with the default binding component; the root is used for layout
     * parameters and, when attachToRoot is true, the view is added to it.
     */
    @NonNull
    public static StopwatchMainViewPadSplitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and without attaching, so the caller must add binding.getRoot() to
     * a view tree.
     */
    @NonNull
    public static StopwatchMainViewPadSplitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds to an already inflated view of this layout, again with the default component.
     */
    public static StopwatchMainViewPadSplitBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StopwatchMainViewPadSplitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout resource through DataBindingUtil and returns the
        // binding typed to this class.
        return ViewDataBinding.<StopwatchMainViewPadSplitBinding>inflateInternal(inflater, R.layout.stopwatch_main_view_pad_split, root, attachToRoot, component);
    }
    @NonNull
    @Deprecated
    public static StopwatchMainViewPadSplitBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument overload, with a null root and attachToRoot set to false.
        return ViewDataBinding.<StopwatchMainViewPadSplitBinding>inflateInternal(inflater, R.layout.stopwatch_main_view_pad_split, null, false, component);
    }
    @Deprecated
    public static StopwatchMainViewPadSplitBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when the view was inflated from this layout resource.
        return (StopwatchMainViewPadSplitBinding) bind(component, view, R.layout.stopwatch_main_view_pad_split);
    }
}
