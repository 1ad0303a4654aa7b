/*
 * Jump preference that recolours its summary text with the theme's couiColorPrimary attribute each
 * time its row is bound.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIJumpPreference;
import com.oplus.alarmclock.R;

import color.ColorResolver;

/**
 * A jump preference whose summary is tinted with the primary color.
 */
public class ClockSetJumpPreference extends COUIJumpPreference {

    public ClockSetJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockSetJumpPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The summary view is looked up by the framework summary id. The null check covers layouts
        // without a summary.
        TextView tvSummary = holder.itemView.findViewById(android.R.id.summary);
        if (tvSummary != null) {
            // This runs after the superclass binding, so the colour replaces any colour the
            // superclass applied.
            tvSummary.setTextColor(
                    ColorResolver.getAttrColor(this.getContext(), R.attr.couiColorPrimary));
        }
    }
}
