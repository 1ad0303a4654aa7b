/*
 * Keeps the hour, minute and second digit TextViews and two colons of one inflated layout. Each
 * view is looked up by id once, in the constructor. inflate creates the view tree and then
 * delegates to bind.
 */
package com.oplus.alarmclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.alarmclock.R;

/** View binding of layout stop_watch_long (written by hand like the generated ones). */
public final class StopWatchLongBinding {
    private final LinearLayout rootView;
    public final TextView hourStartTv;
    public final TextView hourEndTv;
    public final TextView colonMiddleTv;
    public final TextView minuteStartTv;
    public final TextView minuteEndTv;
    public final TextView colonEndTv;
    public final TextView secondStartTv;
    public final TextView secondEndTv;

    private StopWatchLongBinding(LinearLayout rootView) {
        this.rootView = rootView;
        hourStartTv = rootView.findViewById(R.id.hour_start_tv);
        hourEndTv = rootView.findViewById(R.id.hour_end_tv);
        colonMiddleTv = rootView.findViewById(R.id.colon_middle_tv);
        minuteStartTv = rootView.findViewById(R.id.minute_start_tv);
        minuteEndTv = rootView.findViewById(R.id.minute_end_tv);
        colonEndTv = rootView.findViewById(R.id.colon_end_tv);
        secondStartTv = rootView.findViewById(R.id.second_start_tv);
        secondEndTv = rootView.findViewById(R.id.second_end_tv);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static StopWatchLongBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with the parent so the parent's layout params apply, but it is
        // not attached yet.
        View root = inflater.inflate(R.layout.stop_watch_long, parent, false);
        // The root is added to the parent only when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StopWatchLongBinding bind(View root) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new StopWatchLongBinding((LinearLayout) root);
    }
}
