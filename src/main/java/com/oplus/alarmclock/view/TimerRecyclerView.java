/*
 * Sets a vertical LinearLayoutManager in its constructor, so the layout XML need not name one; a
 * manager set later replaces it.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The preset list of the timer page, laid out as a vertical list. */
public class TimerRecyclerView extends RecyclerView {
    public TimerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
