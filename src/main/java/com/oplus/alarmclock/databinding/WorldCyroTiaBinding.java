/*
 * Exposes the views of the world clock header dial as public final fields and holds two bindable
 * values: timeInfo, a message String, and clickListener. inflate builds the view tree from
 * world_cyro_tia and returns its binding; bind attaches a binding to a tree of that layout that is
 * already inflated. Both setters are abstract: the implementation stores the value, sets a dirty
 * bit and requests a rebind. After the rebind the text lands on both message views and the
 * listener on the digital time view. The getters return only the last stored value, so each is
 * null until its setter runs.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.alarmclock.R;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaHour;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaMinute;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaMsgTextView;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaSecond;
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView;
import com.oplus.alarmclock.view.dial.AlarmDialView;

/**
 * Binding of world_cyro_tia, the header dial of the world clock page: the analog face with its
 * hands, the digital time, the message line (variable timeInfo) and the divider under them.
 */
public abstract class WorldCyroTiaBinding extends ViewDataBinding {
    @NonNull
    public final AlarmDialView cyroTiaBg;
    @NonNull
    public final AlarmDialView cyroTiaBigTable;
    @NonNull
    public final ConstraintLayout cyroTiaCl;
    /**
     * The hand views are exposed only as fields; neither bindable value is routed to them.
     */
    @NonNull
    public final AlarmCyroTiaHour cyroTiaHour;
    @NonNull
    public final AlarmCyroTiaMinute cyroTiaMinute;
    @NonNull
    public final RelativeLayout cyroTiaRl;
    @NonNull
    public final AlarmCyroTiaSecond cyroTiaSecond;
    /**
     * Both message views receive the same timeInfo text, so one setter call updates both.
     */
    @NonNull
    public final AlarmCyroTiaMsgTextView dialMsgTv;
    @NonNull
    public final AlarmCyroTiaMsgTextView dialWordMsgTv;
    /**
     * Receives the click listener; the message views get no listener from this binding.
     */
    @NonNull
    public final AlarmCyroTiaTextView dialWordTimeTv;
    @NonNull
    public final View worldClockDivider;

    /**
     * Read for both message views on rebind; null is passed to setText as is.
     */
    @Bindable
    protected String mTimeInfo;
    /**
     * Stored as given; the implementation wraps it before attaching it, so the listener the view
     * holds is the wrapper, not this object.
     */
    @Bindable
    protected View.OnClickListener mClickListener;

    protected WorldCyroTiaBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AlarmDialView cyroTiaBg
        , AlarmDialView cyroTiaBigTable
        , ConstraintLayout cyroTiaCl
        , AlarmCyroTiaHour cyroTiaHour
        , AlarmCyroTiaMinute cyroTiaMinute
        , RelativeLayout cyroTiaRl
        , AlarmCyroTiaSecond cyroTiaSecond
        , AlarmCyroTiaMsgTextView dialMsgTv
        , AlarmCyroTiaMsgTextView dialWordMsgTv
        , AlarmCyroTiaTextView dialWordTimeTv
        , View worldClockDivider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cyroTiaBg = cyroTiaBg;
        this.cyroTiaBigTable = cyroTiaBigTable;
        this.cyroTiaCl = cyroTiaCl;
        this.cyroTiaHour = cyroTiaHour;
        this.cyroTiaMinute = cyroTiaMinute;
        this.cyroTiaRl = cyroTiaRl;
        this.cyroTiaSecond = cyroTiaSecond;
        this.dialMsgTv = dialMsgTv;
        this.dialWordMsgTv = dialWordMsgTv;
        this.dialWordTimeTv = dialWordTimeTv;
        this.worldClockDivider = worldClockDivider;
    }

    public abstract void setTimeInfo(@Nullable String timeInfo);

    @Nullable
    public String getTimeInfo() {
        return mTimeInfo;
    }

    /**
     * Passing null removes the listener from the digital time view on the next rebind.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static WorldCyroTiaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldCyroTiaBinding>inflateInternal(inflater, R.layout.world_cyro_tia, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must come from world_cyro_tia; the layout id selects the implementation.
     */
    public static WorldCyroTiaBinding bind(@NonNull View view) {
        return (WorldCyroTiaBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_cyro_tia);
    }
}
