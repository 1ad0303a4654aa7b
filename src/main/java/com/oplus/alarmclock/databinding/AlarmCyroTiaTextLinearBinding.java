/*
 * Holds the digit, colon and am/pm TextViews of one inflated layout. The views are looked up by id
 * once, in the constructor, and kept in final fields. inflate builds the view tree and then goes
 * through bind, so both entry points produce the same object.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.alarmclock.R;

/**
 * View binding of alarm_cyro_tia_text_linear: the digits, colons and am/pm marks of the digital
 * dial time.
 */
public final class AlarmCyroTiaTextLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView amPmEndTv;
    @NonNull
    public final TextView amPmStartTv;
    @NonNull
    public final TextView colonEndTv;
    @NonNull
    public final TextView colonStartTv;
    @NonNull
    public final TextView hourEndTv;
    @NonNull
    public final TextView hourStartTv;
    @NonNull
    public final TextView minuteEndTv;
    @NonNull
    public final TextView minuteStartTv;
    @NonNull
    public final TextView secondEndTv;
    @NonNull
    public final TextView secondStartTv;

    /**
     * Each field gets whatever findViewById returns for its id in this root.
     */
    private AlarmCyroTiaTextLinearBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.amPmEndTv = rootView.findViewById(R.id.am_pm_end_tv);
        this.amPmStartTv = rootView.findViewById(R.id.am_pm_start_tv);
        this.colonEndTv = rootView.findViewById(R.id.colon_end_tv);
        this.colonStartTv = rootView.findViewById(R.id.colon_start_tv);
        this.hourEndTv = rootView.findViewById(R.id.hour_end_tv);
        this.hourStartTv = rootView.findViewById(R.id.hour_start_tv);
        this.minuteEndTv = rootView.findViewById(R.id.minute_end_tv);
        this.minuteStartTv = rootView.findViewById(R.id.minute_start_tv);
        this.secondEndTv = rootView.findViewById(R.id.second_end_tv);
        this.secondStartTv = rootView.findViewById(R.id.second_start_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlarmCyroTiaTextLinearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with the parent, so the parent's layout params apply, but it is
        // not attached. It is added below only when attachToParent is set and the parent is
        // non-null.
        View root = inflater.inflate(R.layout.alarm_cyro_tia_text_linear, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmCyroTiaTextLinearBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout. A root of any other type throws ClassCastException.
        return new AlarmCyroTiaTextLinearBinding((LinearLayout) rootView);
    }
}
