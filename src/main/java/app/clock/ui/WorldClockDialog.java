/*
 * Opens the add-city panel as its own activity and maps a dialog's calls onto it. show starts the
 * panel, isShowing and dismiss read the panel's static state, and scrollToTop makes the open panel
 * reload its cities. The dismiss listener learns that the panel closed through a static hook that
 * is set on each show.
 */
package app.clock.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.oplus.alarmclock.globalclock.AddCityActivity;

/**
 * The world clock page's add-city dialog: shows the add-city panel (AddCityActivity) over the page and tells
 * the page when it has gone.
 */
public class WorldClockDialog {
    private final Activity activity;
    private final int cityCount;
    private DialogInterface.OnDismissListener onDismissListener;

    public WorldClockDialog(Activity activity, View anchor, int cityCount, int dialogMode) {
        this.activity = activity;
        this.cityCount = cityCount;
    }

    public void show() {
        // Nothing happens while AddCityActivity reports a panel showing, so repeated taps start
        // only one panel.
        if (activity == null || AddCityActivity.isPanelShowing) {
            return;
        }
        // Replaced on every show. It reads onDismissListener only when the panel closes, so a
        // listener set after show is still called. The listener gets null in place of a dialog.
        AddCityActivity.onClosed = () -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
        };
        Intent intent = new Intent(activity, AddCityActivity.class);
        intent.setAction(AddCityActivity.ACTION_ADD_WORLD_CLOCK);
        // The panel gets the current city count and is told to show as a panel.
        intent.putExtra("current_count", cityCount);
        intent.putExtra("is_show_panel", true);
        activity.startActivity(intent);
    }

    public boolean isShowing() {
        return AddCityActivity.isPanelShowing;
    }

    public void dismiss() {
        // Does nothing when no panel is open.
        AddCityActivity panel = AddCityActivity.current;
        if (panel != null) {
            panel.finish();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void scrollToTop() {
        AddCityActivity panel = AddCityActivity.current;
        if (panel != null) {
            panel.reloadCities();
        }
    }
}
