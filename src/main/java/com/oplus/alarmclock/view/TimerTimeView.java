/*
 * Shows the current time in the system's 12- or 24-hour format, updated only when refresh is
 * called; the text view is made on the first refresh.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/** The clock of the timer alert: the current time in large digits. */
public class TimerTimeView extends LinearLayout {
    private TextView timeText;

    public TimerTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void refresh() {
        // A new text view is also added when the old one has left this layout, e.g. after
        // removeAllViews.
        if (timeText == null || timeText.getParent() != this) {
            timeText = new TextView(getContext());
            timeText.setTextSize(64);
            timeText.setTextColor(Color.WHITE);
            addView(timeText);
        }
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }

    public CharSequence getTimeText() {
        // Null until the first refresh.
        return timeText == null ? null : timeText.getText();
    }
}
