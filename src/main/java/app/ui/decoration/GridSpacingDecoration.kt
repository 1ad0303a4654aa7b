package app.ui.decoration

import android.graphics.Rect
import android.view.View
import alarm.util.AlarmActionDispatcher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.R.dimen as DimenRes

/**
 * Spaces runs of consecutive items whose view type is 2. Column position is the item's place in
 * its run, counted back through the adapter's view types, so every layout pass gives the same
 * offsets.
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    companion object

    private val smallSpacing =
        AlarmClockApplication.getInstance().resources.getDimensionPixelSize(DimenRes.layout_dp_4)
    private val mediumSpacing =
        AlarmClockApplication.getInstance().resources.getDimensionPixelSize(DimenRes.layout_dp_8)
    private val largeSpacing =
        AlarmClockApplication.getInstance().resources.getDimensionPixelSize(DimenRes.layout_dp_12)

    /**
     * Position within its run of type-2 items of the item last offset; -1 after any other view type.
     */
    var columnIndex = -1

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        val gridLayoutManager = if (layoutManager is GridLayoutManager) {
            layoutManager
        } else {
            null
        }
        // The -1 is never used, because a non-grid layout manager yields null at the type check
        // and takes the reset branch.
        val spanCount: Int = gridLayoutManager?.spanCount ?: -1
        if (gridLayoutManager?.getItemViewType(view) == 2) {
            // With spanCount 3, the fourth consecutive item gets index 3: 3 % 3 == 0 is first
            // column, 3 / 3 == 1 is second row.
            val position = parent.getChildAdapterPosition(view)
            columnIndex = 0
            while (position - columnIndex > 0
                && parent.adapter?.getItemViewType(position - columnIndex - 1) == 2) {
                columnIndex++
            }
            if (columnIndex % spanCount == 0) {
                if (AlarmActionDispatcher.isRtl()) {
                    outRect.left = smallSpacing
                    outRect.right = largeSpacing
                } else {
                    outRect.left = largeSpacing
                    outRect.right = smallSpacing
                }
            } else if (AlarmActionDispatcher.isRtl()) {
                outRect.left = largeSpacing
                outRect.right = smallSpacing
            } else {
                outRect.left = smallSpacing
                outRect.right = largeSpacing
            }
            // Only the first row of each run gets top spacing.
            if (columnIndex / spanCount == 0) {
                outRect.top = mediumSpacing
            }
        } else {
            columnIndex = -1
        }
    }
}
