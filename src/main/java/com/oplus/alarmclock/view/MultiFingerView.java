/*
 * Forwards a touch event to the listener when it carries two or more pointers, and then consumes
 * it.
 */
package com.oplus.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A touch layer that reports presses made with two or more fingers. */
public class MultiFingerView extends View {
    public interface OnMultiFingerListener {
        void onMultiFingerTouch(MotionEvent event);
    }

    private OnMultiFingerListener listener;

    public MultiFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMultiFingerListener(OnMultiFingerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any other event returns false; a one-finger down that returns false leaves the rest of
        // that gesture to the views below.
        if (listener != null && event.getPointerCount() >= 2) {
            listener.onMultiFingerTouch(event);
            return true;
        }
        return false;
    }
}
