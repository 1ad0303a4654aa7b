/*
 * Configures one floating button. init sets its description, icon and tap handler once, and
 * updateButton is called whenever edit mode or the city count changes, to set visibility and the
 * enabled state.
 */
package alarm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton;

/**
 * The world clock page's add-city button: shown outside edit mode, enabled below the 30-city
 * limit, and opening the add-city panel (AddCityActivity, action ADD_WORLD_CLOCK) when tapped.
 */
public class AddCityButtonHelper {
    public static final String ACTION_ADD_WORLD_CLOCK = "com.oplus.alarmclock.ADD_WORLD_CLOCK";

    public void init(int type, Context context, COUIFloatingButton button, String label) {
        if (button == null) {
            return;
        }
        // The listener keeps the application context rather than the caller's, so it does not hold
        // an Activity that was passed in.
        final Context appContext = context.getApplicationContext();
        button.setContentDescription(label);
        button.setImageResource(android.R.drawable.ic_input_add);
        button.setOnChangeListener(new COUIFloatingButton.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                // The implicit action is limited to this app's package, and starting an activity
                // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(ACTION_ADD_WORLD_CLOCK).setPackage(appContext.getPackageName())
                        .putExtra("current_count", -1)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no component handles the action, the tap is logged and otherwise ignored
                    // instead of crashing.
                    log.Logger.error("AddCityButtonHelper", "no add-city screen: " + e.getMessage());
                }
                return false;
            }

            @Override
            public void onToggleChanged(boolean expand) {
            }
        });
    }

    public void updateButton(Context context, COUIFloatingButton button, boolean notEditMode, boolean belowLimit) {
        if (button == null) {
            return;
        }
        button.setVisibility(notEditMode ? View.VISIBLE : View.GONE);
        // Visibility and enabled state are set independently: with the limit reached in normal
        // mode, the button is still shown, greyed to 0.3 alpha and not tappable.
        button.setEnabled(belowLimit);
        button.setAlpha(belowLimit ? 1f : 0.3f);
    }
}
