// Stand-in for the COUI SDK's COUITouchSearchView (vendor UI library): the A-Z index bar beside a list.
// Touching a letter reports it through k_2.h (letter changed) and, on release, k_2.m (letter chosen).
package com.coui.appcompat.touchsearchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

public class COUITouchSearchView extends View {
    /** Index touch actions. */
    public interface k_2 {
        void h(CharSequence key);

        void m(CharSequence key);
    }

    private static final String[] KEYS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("");

    private k_2 listener;
    private PopupWindow popupWindow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String current;

    public COUITouchSearchView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTouchSearchActionListener(k_2 listener) {
        this.listener = listener;
    }

    /** The popup that shows the touched letter; null until one is shown. */
    @Nullable
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /** Clears the touched letter and closes the popup. */
    public void A() {
        current = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getHeight() == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * KEYS.length);
        index = Math.max(0, Math.min(KEYS.length - 1, index));
        String key = KEYS[index];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!key.equals(current)) {
                    current = key;
                    if (listener != null) {
                        listener.h(key);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.m(key);
                }
                A();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() == 0) {
            return;
        }
        float step = (float) getHeight() / KEYS.length;
        paint.setTextSize(step * 0.7f);
        for (int i = 0; i < KEYS.length; i++) {
            paint.setColor(KEYS[i].equals(current) ? 0xFF2D7CF6 : 0xFF666666);
            canvas.drawText(KEYS[i], getWidth() / 2f, step * (i + 0.8f), paint);
        }
    }
}
