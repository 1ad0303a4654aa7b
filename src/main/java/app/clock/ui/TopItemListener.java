/*
 * Notified each time a dragged city is moved to position zero.
 */
package app.clock.ui;

public interface TopItemListener {
    public void onTopItemMoved();
}
