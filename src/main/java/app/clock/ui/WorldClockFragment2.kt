package app.clock.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.COUIRecyclerView

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.alarmclock.databinding.WorldClockViewSplitLayoutBinding

import common.IdRes3
import common.LayoutRes

/**
 * World clock screen for the split layout, with a single list and no separate edit list.
 */
class WorldClockFragment2 : WorldClockBaseFragment2<WorldClockViewSplitLayoutBinding>() {
    override fun getLayoutResId(): Int {
        return LayoutRes.world_clock_view_split_layout
    }

    override fun createClockTicker() {
        super.createClockTicker()
        // Both are cleared after the base setup, so this layout runs without an empty-state or
        // swipe controller.
        emptyStateController = null
        swipeController = null
        binding()?.apply {
            dialWordTimeTv.setUiMode(uiMode)
            // Only the dial time view is bound. The other three slots are left null.
            clockTicker?.bindViews(null, null, null, dialWordTimeTv)
        }
    }

    override fun onViewModelUpdate(currentTime: String?) {
        // A null time keeps whatever is already shown.
        currentTime?.let {
            binding()?.setTimeInfo(it)
        }

    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        super.onCreateContentView(inflater, container)
        binding()?.let { binding ->
            setupActionMenu(binding.coordinator, binding.worldClockToolbarInclude.toolbar, binding.worldClockToolbarInclude.appBarLayout,
                null, IdRes3.action_menu_icon_all)
            binding.worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                // Dismissing the action-menu popup restores edit mode.
                restoreEditMode()
            }
        }
    }

    override fun getEditRecyclerView(): COUIRecyclerView? {
        // This layout has no separate edit list.
        return null
    }

    override fun getRecyclerView(): COUIRecyclerView? {
        return binding()?.worldClockList
    }

    override fun getAddCityButton(): COUIFloatingButton? {
        return binding()?.button
    }

    override fun getToolbar(): COUIToolbar? {
        return binding()?.worldClockToolbarInclude?.toolbar
    }

    override fun getRootLayout(): ConstraintLayout? {
        return binding()?.worldClockCl
    }

    override fun configureAdapter() {
        cityAdapter?.apply {
            // The list fills the height, shows the offset and disables drag-and-drop.
            setHeightFill(true)
            setShowOffset(true)
            setDropDisabled(true)
        }
    }

    override fun getTalkBackDescription(): String? {
        return binding()?.let {
            // TalkBack reads the dial time message followed directly by the message text, with no
            // separator.
            it.dialWordTimeTv.talkBackMsg + it.dialWordMsgTv.text
        }
    }
}
