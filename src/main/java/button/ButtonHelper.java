/*
 * Gives a view a touch listener that sets its alpha to 0.5 on press and back to 1 on release or
 * cancel; returning false leaves click handling to the view itself.
 */
package button;

import android.view.MotionEvent;
import android.view.View;

/** Dims a text button while it is pressed. */
public final class ButtonHelper {
    private ButtonHelper() {
    }

    public static void applyPressEffect(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        });
    }
}
