/*
 * Starts TimerEditActivity under REQUEST_EDIT_TIMER, using the controller's fragment as the
 * starter when it is attached. When the result comes back OK, its intent is passed to the callback
 * set on ResultHelper. The bundle given to openTimerEdit is kept in savedBundle so the page can
 * read it back.
 */
package result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.alarmclock.timer.TimerEditActivity;
import com.oplus.alarmclock.timer.ui.TimerController;

import data.TimerCallback;

/** Opens the preset editor from the timer page and hands its saved result back to the page. */
public class TimerResultHelper extends ResultHelper {
    public static final int REQUEST_EDIT_TIMER = 3001;
    private final TimerController controller;

    /**
     * The activity argument is not stored; only the controller is kept.
     */
    public TimerResultHelper(Activity activity, TimerController controller) {
        this.controller = controller;
    }

    /** Adds a preset when timer is null, else edits it. donotResult: the page needs no answer. */
    public void openTimerEdit(Activity activity, Boolean donotResult, TimerCallback timer, Bundle bundle) {
        // With no activity nothing is started, and savedBundle keeps its previous value.
        if (activity == null) {
            return;
        }
        savedBundle = bundle;
        Intent intent = new Intent(activity, TimerEditActivity.class);
        if (timer != null) {
            intent.putExtra(TimerEditActivity.EXTRA_ID, timer.getId());
            intent.putExtra(TimerEditActivity.EXTRA_NAME, timer.getDescription());
            intent.putExtra(TimerEditActivity.EXTRA_DURATION, timer.getDuration());
        }
        // Starting from an attached fragment sends the result to that fragment's onActivityResult;
        // a fragment that is not attached would throw, so in that case the activity starts the
        // editor.
        if (controller != null && controller.fragment != null && controller.fragment.isAdded()) {
            controller.fragment.startActivityForResult(intent, REQUEST_EDIT_TIMER);
        } else {
            activity.startActivityForResult(intent, REQUEST_EDIT_TIMER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored; the data intent may still be null
        // even when the result is OK.
        if (requestCode == REQUEST_EDIT_TIMER && resultCode == Activity.RESULT_OK && resultCallback != null) {
            resultCallback.onResult(data);
        }
    }
}
