/*
 * Callbacks for the end of a drag and a changed holder.
 */
package app.clock.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemDragListener {
    void onDragFinished();

    void onHolderChanged(RecyclerView.ViewHolder holder);
}
