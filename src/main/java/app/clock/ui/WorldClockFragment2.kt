/*
 * World-clock page for the split layout that supplies this layout's views to the base fragment's
 * hooks. This layout has no dial switcher, shadow animator or edit list, so the clock ticker
 * drives only the text time view and the edit recycler is reported as absent. Dismissing the
 * toolbar's popup restores edit mode, and the city adapter is set to fill height, show offsets and
 * refuse drops.
 */
package app.clock.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.COUIRecyclerView

import com.coui.appcompat.floatingactionbutton.COUIFloatingButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.alarmclock.databinding.WorldClockViewSplitLayoutBinding

import com.oplus.alarmclock.R

class WorldClockFragment2 : WorldClockBaseFragment2<WorldClockViewSplitLayoutBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.world_clock_view_split_layout
    }

    override fun createClockTicker() {
        super.createClockTicker()
        // Cleared after the base class creates the ticker, so this layout runs without a dial
        // switcher or shadow animator.
        dialSwitcher = null
        shadowAnimator = null
        viewBinding?.apply {
            dialWordTimeTv.setUiMode(layoutStyle)
            // Only the fourth slot gets a view; the other three are passed as null.
            clockTicker?.bindViews(null, null, null, dialWordTimeTv)
        }
    }

    /**
     * A null time leaves the bound time info as it was.
     */
    override fun onViewModelUpdate(currentTime: String?) {
        currentTime?.let {
            viewBinding?.setTimeInfo(it)
        }

    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        super.onCreateContentView(inflater, container)
        viewBinding?.let { binding ->
            setupToolbar(binding.coordinator, binding.worldClockToolbarInclude.toolbar, binding.worldClockToolbarInclude.appBarLayout,
                null, R.menu.action_menu_icon_all)
            binding.worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                restoreEditMode()
            }
        }
    }

    override fun getEditRecyclerView(): COUIRecyclerView? {
        // Always null, since this layout has no separate edit list.
        return null
    }

    override fun getRecyclerView(): COUIRecyclerView? {
        return viewBinding?.worldClockList
    }

    override fun getAddCityButton(): COUIFloatingButton? {
        return viewBinding?.button
    }

    override fun getToolbar(): COUIToolbar? {
        return viewBinding?.worldClockToolbarInclude?.toolbar
    }

    override fun getRootLayout(): ConstraintLayout? {
        return viewBinding?.worldClockCl
    }

    override fun configureAdapter() {
        myCityAdapter?.apply {
            setHeightFill(true)
            setShowOffset(true)
            setDropDisabled(true)
        }
    }

    override fun getTalkBackDescription(): String? {
        return viewBinding?.let {
            // Talk-back text is the time view's message followed directly by the message view's
            // text, with no separator.
            it.dialWordTimeTv.getTalkBackMsg() + it.dialWordMsgTv.text
        }
    }
}
