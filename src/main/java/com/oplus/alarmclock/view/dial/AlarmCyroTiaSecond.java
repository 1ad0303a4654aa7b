/*
 * Turns seconds and milliseconds into a clockwise angle and draws a thin red hand 85% of the
 * radius long.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** The second hand of the analog dial; its angle follows the time given to updateSecond. */
public class AlarmCyroTiaSecond extends AlarmDialView {
    public AlarmCyroTiaSecond(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void updateSecond(int second, int millisecond) {
        // 6 degrees a second plus 0.006 a millisecond, so the hand moves smoothly; 15 s 500 ms
        // gives 90 + 3 = 93.
        setAngle(second * 6f + millisecond * 0.006f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHand(canvas, angle, 0.85f, radius() * 0.015f, Color.RED);
    }
}
