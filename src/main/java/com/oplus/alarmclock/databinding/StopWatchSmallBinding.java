/*
 * Keeps the day, hour, minute, second and millisecond digit TextViews of one inflated layout, with
 * the colons and point between them. Each view is looked up by id once, in the constructor. Unlike
 * the other stopwatch binding, the root is kept as a plain View, so any root type is accepted.
 * There is no bind method, so inflate is the only way to build one.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.oplus.alarmclock.R;

/**
 * View binding of stop_watch_small: the digit and separator views of the lap-interval time.
 */
public final class StopWatchSmallBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull public final TextView dayStartTv;
    @NonNull public final TextView dayEndTv;
    @NonNull public final TextView colonStartTv;
    @NonNull public final TextView hourStartTv;
    @NonNull public final TextView hourEndTv;
    @NonNull public final TextView colonMiddleTv;
    @NonNull public final TextView minuteStartTv;
    @NonNull public final TextView minuteEndTv;
    @NonNull public final TextView colonEndTv;
    @NonNull public final TextView secondStartTv;
    @NonNull public final TextView secondEndTv;
    @NonNull public final TextView pointTv;
    @NonNull public final TextView millisecondStartTv;
    @NonNull public final TextView millisecondEndTv;

    /**
     * No cast is made here, so the root can be any View subclass.
     */
    private StopWatchSmallBinding(@NonNull View rootView) {
        this.rootView = rootView;
        dayStartTv = rootView.findViewById(R.id.day_start_tv);
        dayEndTv = rootView.findViewById(R.id.day_end_tv);
        colonStartTv = rootView.findViewById(R.id.colon_start_tv);
        hourStartTv = rootView.findViewById(R.id.hour_start_tv);
        hourEndTv = rootView.findViewById(R.id.hour_end_tv);
        colonMiddleTv = rootView.findViewById(R.id.colon_middle_tv);
        minuteStartTv = rootView.findViewById(R.id.minute_start_tv);
        minuteEndTv = rootView.findViewById(R.id.minute_end_tv);
        colonEndTv = rootView.findViewById(R.id.colon_end_tv);
        secondStartTv = rootView.findViewById(R.id.second_start_tv);
        secondEndTv = rootView.findViewById(R.id.second_end_tv);
        pointTv = rootView.findViewById(R.id.point_tv);
        millisecondStartTv = rootView.findViewById(R.id.millisecond_start_tv);
        millisecondEndTv = rootView.findViewById(R.id.millisecond_end_tv);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StopWatchSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with the parent, so the parent's layout params apply, but it is
        // not attached yet.
        View root = inflater.inflate(R.layout.stop_watch_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The constructor is called directly, because this class has no bind method.
        return new StopWatchSmallBinding(root);
    }
}
