/*
 * A RelativeLayout with only the two-argument constructor, so it is meant to be inflated from XML
 * rather than built in code.
 */
package com.oplus.alarmclock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The bottom button bar of the stopwatch and timer pages. */
public class LinearColorRelativeLayout extends RelativeLayout {
    public LinearColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
