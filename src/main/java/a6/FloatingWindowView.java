/*
 * Lays out a vertical panel of two white text lines above an end-aligned button row, and turns
 * button clicks and volume-key releases into calls on abstract hooks that a subclass implements.
 * This class never adds, moves or removes its own window; applyPosition only edits the shared
 * LayoutParams. hide() sets isHidden before it calls onHide, so the subclass already sees true
 * there.
 */
package a6;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.alarmclock.R;

/**
 * A small window over other apps for a ringing timer: its title and text, a restart button and a
 * stop button; a volume key silences the ring.
 */
public abstract class FloatingWindowView extends LinearLayout {
    /** Restart event id passed to onRestartRequested. */
    public static final int EVENT_RESTART = 3;

    public Context context;
    public final String timerIndex;
    public final WindowManager.LayoutParams params;
    /** 0 while shown as the small window. */
    public int state;
    /**
     * Set to true by hide(); nothing in this class sets it back to false.
     */
    public boolean isHidden;
    public final boolean isRunning;
    public final TextView titleView;
    public final TextView textView;
    public final Button restartButton;
    public final Button stopButton;

    public FloatingWindowView(Context context, int id, boolean expanded, String titleText, String text,
            WindowManager.LayoutParams params, boolean draggable, int buttons, boolean fullWidth, boolean isRunning,
            String title) {
        super(context);
        this.context = context;
        this.timerIndex = String.valueOf(id);
        this.params = params;
        this.isRunning = isRunning;
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.alert_bg);
        // 16 density-independent pixels converted to screen pixels and truncated: at density 2.75
        // this is 44.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(titleView);
        addView(textView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        restartButton = new Button(context);
        restartButton.setText(R.string.timer_restart);
        restartButton.setOnClickListener(v -> onRestartRequested(EVENT_RESTART, 0));
        stopButton = new Button(context);
        stopButton.setText(R.string.timer_close);
        // Stop reports the timer done first and then stops the ring, whereas the restart click
        // above only signals EVENT_RESTART with argument 0.
        stopButton.setOnClickListener(v -> {
            onTimerDone();
            stopRinging();
        });
        row.addView(restartButton);
        // The stop button is built either way, so stopButton is never null, but it is attached
        // only when more than one button is asked for.
        if (buttons > 1) {
            row.addView(stopButton);
        }
        addView(row);
        setTitleText(title, text);
        setContentText(titleText, text);
        setFocusableInTouchMode(true);
    }

    public void setTitleText(String title, String text) {
        titleView.setText(title);
    }

    public void setContentText(String title, String text) {
        textView.setText(text);
    }

    /**
     * Writes only into the LayoutParams object, so the window moves only once their holder applies
     * them to the WindowManager. A null position or null params changes nothing.
     */
    public void applyPosition(Point position) {
        if (position != null && params != null) {
            params.x = position.x;
            params.y = position.y;
        }
    }

    /**
     * The orientation argument is not read; this only schedules a new layout pass.
     */
    public void refreshLayout(int orientation) {
        requestLayout();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Only the release of a volume key acts: it sets the service-wide silenced flag, lets the
        // subclass stop the ring, and consumes the event. The matching key-down and every other
        // key go through the normal dispatch.
        if ((code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)
                && event.getAction() == KeyEvent.ACTION_UP) {
            com.oplus.alarmclock.timer.TimerFloatingViewService.setRingSilenced(true);
            stopRingByVolumeKey();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void hide() {
        isHidden = true;
        onHide();
    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void unregisterReceivers();

    public abstract void updateText(String title, String text);

    public abstract void stopRinging();

    public abstract void onTimerDone();

    public abstract void onRestartRequested(int eventId, int arg);

    public abstract void stopRingByVolumeKey();
}
