/*
 * Holds the dial view, the lap list and three flags. toggle reads the flags to decide whether to
 * flip the dial, and refresh scrolls the list to row 0, where RecordAdapter inserts the newest
 * lap.
 */
package watch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Switches the stopwatch page between its dial and its lap list, and scrolls the list to the
 * newest lap.
 */
public class ActionController {
    private final View mDial;
    private final RecyclerView mList;
    private boolean mEnabled = true;
    private boolean mActive;
    private boolean mRecordState;

    public ActionController(View dial, RecyclerView list) {
        mDial = dial;
        mList = list;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void setRecordState(Boolean isRecord) {
        mRecordState = Boolean.TRUE.equals(isRecord);
    }

    public void refresh() {
        mList.scrollToPosition(0);
    }

    public void toggle() {
        // The switch is ignored only when the controller is both disabled and inactive; either
        // flag alone lets it run.
        if (!mEnabled && !mActive) {
            return;
        }
        boolean showDial = mDial.getVisibility() != View.VISIBLE;
        mDial.setVisibility(showDial ? View.VISIBLE : View.INVISIBLE);
        // The list is shown whenever the dial is, and while the dial is hidden only in record
        // state.
        mList.setVisibility(showDial || mRecordState ? View.VISIBLE : View.INVISIBLE);
    }
}
