/*
 * Declares the view handles and the two bindable variables, timeInfo and clickListener, for
 * world_clock_view_large_layout, plus inflate and bind entry points that use DataBindingUtil's
 * default component. The concrete binding receives the mapped views in its constructor. After
 * that, callers change only the variables, through setTimeInfo and setClickListener. Those setters
 * are abstract here, and the subclass copies the values into the views on its next rebind. The
 * getters return the stored fields, so they report the last value set, or null before any call.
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
 * Binding of world_clock_view_large_layout, the tablet world clock page: the analog and digital dial
 * (variables timeInfo, clickListener on its tap area) beside or above a two-column city grid.
 */
public abstract class WorldClockViewLargeLayoutBinding extends ViewDataBinding {
    @NonNull
    public final com.coui.appcompat.floatingactionbutton.COUIFloatingButton button;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmDialView cyroTiaBgBig;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmCyroTiaHour cyroTiaBigHour;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute cyroTiaBigMinute;
    @NonNull
    public final android.widget.RelativeLayout cyroTiaBigRl;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond cyroTiaBigSecond;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmDialView cyroTiaBigTable;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cyroTiaCl;
    /**
     * The subclass makes this the only view that receives the click listener.
     */
    @NonNull
    public final android.view.View dialClockBigCl;
    /**
     * After a rebind, this text view and dialWordMsgBigTv both show timeInfo.
     */
    @NonNull
    public final android.widget.TextView dialMsgBigTv;
    @NonNull
    public final android.widget.TextView dialWordMsgBigTv;
    @NonNull
    public final com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView dialWordTimeBigTv;
    @NonNull
    public final androidx.recyclerview.widget.COUIRecyclerView worldClockBigList;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout worldClockContent;
    /**
     * Binding of the included world_clock_toolbar layout; the subclass invalidates and rebinds it
     * together with this one.
     */
    @NonNull
    public final com.oplus.alarmclock.databinding.WorldClockToolbarBinding worldClockToolbarInclude;

    /**
     * Protected and written only through setTimeInfo. Null is allowed and is passed on to the text
     * views as it stands.
     */
    @Bindable
    protected String mTimeInfo;

    @Bindable
    protected View.OnClickListener mClickListener;

    /**
     * The views and the include are stored in the order given, and subclasses must pass them in
     * exactly this order. Several arguments share a type, such as the two AlarmDialView ones and
     * the two TextView ones, so a swap compiles but binds the wrong views.
     */
    protected WorldClockViewLargeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.coui.appcompat.floatingactionbutton.COUIFloatingButton button
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinator
        , com.oplus.alarmclock.view.dial.AlarmDialView cyroTiaBgBig
        , com.oplus.alarmclock.view.dial.AlarmCyroTiaHour cyroTiaBigHour
        , com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute cyroTiaBigMinute
        , android.widget.RelativeLayout cyroTiaBigRl
        , com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond cyroTiaBigSecond
        , com.oplus.alarmclock.view.dial.AlarmDialView cyroTiaBigTable
        , androidx.constraintlayout.widget.ConstraintLayout cyroTiaCl
        , android.view.View dialClockBigCl
        , android.widget.TextView dialMsgBigTv
        , android.widget.TextView dialWordMsgBigTv
        , com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView dialWordTimeBigTv
        , androidx.recyclerview.widget.COUIRecyclerView worldClockBigList
        , androidx.constraintlayout.widget.ConstraintLayout worldClockContent
        , com.oplus.alarmclock.databinding.WorldClockToolbarBinding worldClockToolbarInclude
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.coordinator = coordinator;
        this.cyroTiaBgBig = cyroTiaBgBig;
        this.cyroTiaBigHour = cyroTiaBigHour;
        this.cyroTiaBigMinute = cyroTiaBigMinute;
        this.cyroTiaBigRl = cyroTiaBigRl;
        this.cyroTiaBigSecond = cyroTiaBigSecond;
        this.cyroTiaBigTable = cyroTiaBigTable;
        this.cyroTiaCl = cyroTiaCl;
        this.dialClockBigCl = dialClockBigCl;
        this.dialMsgBigTv = dialMsgBigTv;
        this.dialWordMsgBigTv = dialWordMsgBigTv;
        this.dialWordTimeBigTv = dialWordTimeBigTv;
        this.worldClockBigList = worldClockBigList;
        this.worldClockContent = worldClockContent;
        this.worldClockToolbarInclude = worldClockToolbarInclude;
    }

    /**
     * The subclass stores the value, marks it dirty and requests a rebind; the text views change
     * only when that rebind runs.
     */
    public abstract void setTimeInfo(@Nullable String timeInfo);

    @Nullable
    public String getTimeInfo() {
        return mTimeInfo;
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static WorldClockViewLargeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflated tree is added to root.
        return ViewDataBinding.<WorldClockViewLargeLayoutBinding>inflateInternal(inflater, R.layout.world_clock_view_large_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static WorldClockViewLargeLayoutBinding bind(@NonNull View view) {
        // view must be the root of world_clock_view_large_layout; the returned binding is cast to
        // this type.
        return (WorldClockViewLargeLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_clock_view_large_layout);
    }
}
