/*
 * Adds nothing but the two-argument constructor needed for XML inflation.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.util.AttributeSet;

/** The face of the OnePlus-style dial; drawn like AlarmCyroTiaTable. */
public class OOSAlarmCyroTiaTable extends AlarmCyroTiaTable {
    public OOSAlarmCyroTiaTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
