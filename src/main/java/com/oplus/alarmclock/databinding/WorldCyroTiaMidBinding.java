/*
 * Exposes the views of the mid-size header dial as public final fields and holds two bindable
 * values, timeInfo and clickListener, with inflate and bind factories for world_cyro_tia_mid. It
 * mirrors WorldCyroTiaBinding minus the two AlarmDialView fields. The two classes are unrelated
 * types, so code written against one cannot take the other. The setters are abstract: the
 * implementation stores each value, marks it dirty and rebinds, putting the text on both message
 * views and the listener on the digital time view.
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

/**
 * Binding of world_cyro_tia_mid, the header dial of the mid-size world clock page (no face table
 * or water background). DialScrollController drives it like WorldCyroTiaBinding.
 */
public abstract class WorldCyroTiaMidBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout cyroTiaCl;
    @NonNull
    public final AlarmCyroTiaHour cyroTiaHour;
    @NonNull
    public final AlarmCyroTiaMinute cyroTiaMinute;
    @NonNull
    public final RelativeLayout cyroTiaRl;
    @NonNull
    public final AlarmCyroTiaSecond cyroTiaSecond;
    /**
     * Both message views get the same timeInfo text on rebind.
     */
    @NonNull
    public final AlarmCyroTiaMsgTextView dialMsgTv;
    @NonNull
    public final AlarmCyroTiaMsgTextView dialWordMsgTv;
    /**
     * Target of the click listener, which reaches it through a wrapper rather than directly.
     */
    @NonNull
    public final AlarmCyroTiaTextView dialWordTimeTv;
    @NonNull
    public final View worldClockDivider;

    /**
     * Protected and without a getter, unlike WorldCyroTiaBinding, so it can be read only from this
     * package or a subclass.
     */
    @Bindable
    protected String mTimeInfo;
    @Bindable
    protected View.OnClickListener mClickListener;

    protected WorldCyroTiaMidBinding(Object _bindingComponent, View _root, int _localFieldCount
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

    /**
     * The text goes to both message views on the next rebind; null is passed through unchanged.
     */
    public abstract void setTimeInfo(@Nullable String timeInfo);

    /**
     * null removes the digital time view's listener on the next rebind.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @NonNull
    public static WorldCyroTiaMidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<WorldCyroTiaMidBinding>inflateInternal(inflater, R.layout.world_cyro_tia_mid, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must come from world_cyro_tia_mid; the layout id selects the implementation.
     */
    public static WorldCyroTiaMidBinding bind(@NonNull View view) {
        return (WorldCyroTiaMidBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.world_cyro_tia_mid);
    }
}
