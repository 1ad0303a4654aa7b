/*
 * Drives drag-to-reorder of the city list through RecyclerView's ItemTouchHelper; a drag is
 * started from code rather than by a long press. While an item is dragged, chooseDropTarget picks
 * the neighbour it swaps with. onMove hands that swap to the adapter and tells the TopItemListener
 * when position zero is reached, and onMoved announces the new position for accessibility.
 * onSelectedChanged plays the pick-up and drop animations on the dragged holder, and both onMove
 * and the drop stop the auto-scroll helper.
 */
package app.clock.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.worldclock.citylist.CityListAdapter;

import alarm.util.ScrollHelper;

import com.oplus.alarmclock.R;

public class CityReorderCallback extends ItemTouchHelper.Callback {

    public CityListAdapter adapter;

    /**
     * The holder last picked up for dragging, kept so its drop animation can be played when the
     * drag goes idle.
     */
    public CityListAdapter.CityViewHolder selectedHolder;

    public ScrollHelper scrollHelper;

    public Context context;

    public TopItemListener moveListener;

    public CityReorderCallback(Context context,CityListAdapter adapter, TopItemListener listener) {
        this.adapter = adapter;
        // The scroll helper is built from the same context; stopAutoScroll only acts while this
        // field is set.
        this.scrollHelper = new ScrollHelper(context);
        this.moveListener = listener;
        this.context = context;
    }

    public void stopAutoScroll() {
        if (scrollHelper != null) {
            scrollHelper.stop(true);
        }
    }

    /**
     * Picks the target by the direction the item has travelled from its layout position (dx, dy)
     * rather than by overlap area. A target qualifies only if its edge, or its vertical midpoint,
     * lies between the item's original edge and its dragged edge. Among all qualifying targets the
     * largest such distance wins, and one running maximum is shared by all four directions. Null
     * is returned when no target qualifies.
     */
    @Override
    public RecyclerView.ViewHolder chooseDropTarget(
            @NonNull RecyclerView.ViewHolder selected,
            @NonNull List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        int right = curX + selected.itemView.getWidth();
        int bottom = curY + selected.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        int overlapToWinner = -1;
        int dx = curX - selected.itemView.getLeft();
        int dy = curY - selected.itemView.getTop();

        final int dropTargetSize = dropTargets.size();
        for (int i = 0; i < dropTargetSize; i++) {
            RecyclerView.ViewHolder target = dropTargets.get(i);
            // Example: an item at left 0 with width 100, dragged to curX 250, gives right 350;
            // targets whose right edges are 200 and 300 give overlaps 150 and 50, so the target
            // ending at 200 wins.
            if (dx > 0) {
                int diff = target.itemView.getRight() - right;
                // 右移时，将距离target右侧距离最近的view作为winner
                if (diff < 0 && target.itemView.getRight() > selected.itemView.getRight()) {
                    int overlapDistance = Math.abs(diff);
                    if (overlapDistance > overlapToWinner) {
                        overlapToWinner = overlapDistance;
                        winner = target;
                    }
                }
            }

            if (dx < 0) {
                int diff = target.itemView.getLeft() - curX;
                // 左移时，将距离target左侧距离最近的view作为winner
                if (diff > 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
                    int overlapDistance = Math.abs(diff);
                    if (overlapDistance > overlapToWinner) {
                        overlapToWinner = overlapDistance;
                        winner = target;
                    }
                }
            }

            // Vertical moves use the target's midpoint. A row qualifies only when its middle lies
            // above the item's original top and the dragged top has crossed above that middle.
            if (dy < 0) {
                int diff = target.itemView.getTop() + target.itemView.getHeight() / 2 - curY;
                // 上移时，将距离target上侧距离最近的view作为winner
                if (diff > 0 && target.itemView.getTop() + target.itemView.getHeight() / 2 < selected.itemView.getTop()) {
                    int overlapDistance = Math.abs(diff);
                    if (overlapDistance > overlapToWinner) {
                        overlapToWinner = overlapDistance;
                        winner = target;
                    }
                }
            }

            // Mirror of the upward case: the target's midpoint must lie below the item's original
            // bottom and above its dragged bottom.
            if (dy > 0) {
                int diff = target.itemView.getBottom() - target.itemView.getHeight() / 2 - bottom;
                if (diff < 0 && target.itemView.getBottom() - target.itemView.getHeight() / 2 > selected.itemView.getBottom()) {
                    int overlapDistance = Math.abs(diff);
                    if (overlapDistance > overlapToWinner) {
                        overlapToWinner = overlapDistance;
                        winner = target;
                    }
                }
            }

        }
        return winner;
    }

    /**
     * Allows dragging in all four directions; swiping is disabled.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
        final int swipeFlags = 0;
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Swaps only between holders of the same view type, and tells the adapter whether the layout
     * manager is a GridLayoutManager. Returning true lets ItemTouchHelper go on to call onMoved.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // only allow move item inside same type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int toPosition = target.getAdapterPosition();
        if (adapter != null) {
            adapter.onItemMove(viewHolder.getAdapterPosition(), toPosition,
                (recyclerView.getLayoutManager() instanceof GridLayoutManager));
        }

        // Fires on every move whose target is position zero, not just the first one.
        if (moveListener != null && toPosition == 0) {
            moveListener.onTopItemMoved();
        }
        stopAutoScroll();
        return true;
    }

    /**
     * Announces the new 1-based position out of the adapter's item count. For example, toPos 2 in
     * a list of 5 uses the quantity form for 3 with the arguments 3 and 5. Nothing is announced
     * when context or adapter is null.
     */
    @Override
    public void onMoved(@NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder, int fromPos,
            @NonNull RecyclerView.ViewHolder target, int toPos,
            int x, int y) {
        super.onMoved(recyclerView,viewHolder, fromPos, target, toPos, x, y);
        if (context == null || adapter == null) {
            return;
        }
        String description = String.format(context.getResources().getQuantityString(
                R.plurals.talk_back_voice_time_order, toPos + 1,toPos + 1, adapter.getItemCount()));
        recyclerView.announceForAccessibility(description);
    }

    /**
     * A non-idle state on a city holder means a drag has begun, so the holder is remembered and
     * animated. An idle state means the drag has ended, so the remembered holder gets its drop
     * animation and auto-scroll stops.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof CityListAdapter.CityViewHolder) {
            selectedHolder = (CityListAdapter.CityViewHolder) viewHolder;
            selectedHolder.startEnterAnimation();
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (selectedHolder != null) {
                selectedHolder.startDropAnimation();
            }
            stopAutoScroll();
        }
    }

    /**
     * With long-press dragging off, a drag starts only when ItemTouchHelper.startDrag is called
     * for a holder.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
