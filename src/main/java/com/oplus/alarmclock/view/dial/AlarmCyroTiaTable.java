/*
 * Fills a light disc of radius() and draws twelve ticks, one every 30 degrees clockwise from 12
 * o'clock.
 */
package com.oplus.alarmclock.view.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The analog face: a disc with twelve hour marks. */
public class AlarmCyroTiaTable extends AlarmDialView {
    public AlarmCyroTiaTable(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(236, 239, 243));
        canvas.drawCircle(cx, cy, r, mPaint);
        for (int i = 0; i < 12; i++) {
            double rad = Math.toRadians(i * 30);
            // Ticks at 12, 3, 6 and 9 (i divisible by 3) start at 0.78 of the radius and the rest
            // at 0.85; all end at 0.92, so the quarter ticks are longer.
            float inner = r * (i % 3 == 0 ? 0.78f : 0.85f);
            float outer = r * 0.92f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r * 0.03f);
            mPaint.setColor(Color.DKGRAY);
            // Sine for x and minus cosine for y put angle 0 at the top; i = 3 gives a tick
            // pointing right.
            canvas.drawLine(cx + (float) Math.sin(rad) * inner, cy - (float) Math.cos(rad) * inner,
                    cx + (float) Math.sin(rad) * outer, cy - (float) Math.cos(rad) * outer, mPaint);
        }
    }
}
