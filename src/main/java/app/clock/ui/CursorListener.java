package app.clock.ui;

import android.database.Cursor;

/**
 * Receives a loaded Cursor together with its loader id.
 */
public interface CursorListener {
    public void onCursorLoaded(int loaderId, Cursor city);
}
