package app.clock.ui;

import android.database.Cursor;

/**
 * Receives a tap on a row of the city list, with its position in the list's cursor.
 */
public interface CursorListener {
    public void onCityClick(int position, Cursor cursor);
}
