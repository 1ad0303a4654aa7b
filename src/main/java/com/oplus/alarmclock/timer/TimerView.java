/*
 * Draws a full track circle and, over it, an arc from 12 o'clock whose sweep is the remaining
 * share of the total time. Each setter redraws the view, so callers update the remaining time on
 * every tick.
 */
package com.oplus.alarmclock.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.alarmclock.R;

/** The progress ring of the timer: the arc left shrinks as the remaining time goes down. */
public class TimerView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private long totalTime;
    private long remainTime;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(context.getColor(R.color.timer_ring_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(context.getColor(R.color.timer_primary));
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
        invalidate();
    }

    /** The part of the ring still to go, 0 to 1. */
    public float getProgress() {
        // 0 when the total is 0 or less; e.g. 30000 remaining of 60000 gives 0.5, and 70000 of
        // 60000 is capped at 1.
        return totalTime <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) remainTime / totalTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke inside the view on every side.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Start angle -90 is 12 o'clock and the sweep is clockwise, so a progress of 0.5 draws a
        // half ring down the right side.
        canvas.drawArc(bounds, -90, 360 * getProgress(), false, arcPaint);
    }
}
