/*
 * Adds nothing to its recycler-view base beyond the one- and two-argument constructors, so it can
 * be made in code or inflated from XML.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

/**
 * The stopwatch lap list.
 */
public class LocalColorRecyclerView extends COUIRecyclerView {
    public LocalColorRecyclerView(Context context) {
        super(context);
    }

    public LocalColorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
