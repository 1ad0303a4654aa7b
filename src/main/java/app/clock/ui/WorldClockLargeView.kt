/*
 * Large-screen world clock screen built on WorldClockBaseFragment2 with a view binding. It hands
 * the base class its root layout, city list, toolbar and add button, and sets up the city list as
 * a two-column vertical grid. createClockTicker builds a dial switcher and a shadow animator, then
 * binds them and the base ticker to the dial views. When the layout style changes, onLevelChanged
 * reapplies a constraint set chosen by horizontal versus vertical style, refreshes the adapter and
 * dial scrolling, and rescales the dial. The dial scale is posted to the view so it uses the
 * measured width.
 */
package app.clock.ui

import alarm.util.AppStateUtils
import alarm.util.DeviceUtils
import utils.ViewUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.dial.DialViewSwitcher
import app.alarm.dial.ShadowAnimator
import com.oplus.alarmclock.R
import com.oplus.alarmclock.R.dimen as DimenRes
import com.oplus.alarmclock.R.layout as LayoutRes
import com.coui.appcompat.floatingactionbutton.COUIFloatingButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.alarmclock.databinding.WorldClockViewLargeLayoutBinding
import com.oplus.alarmclock.globalclock.view.ScrollGridLayoutManager

/**
 * 大屏专属世界时钟展示类，负责表盘、刻度与城市列表展示。
 */
class WorldClockLargeView() : WorldClockBaseFragment2<WorldClockViewLargeLayoutBinding>() {

    companion object {
        /**
         * The pivot sits at the top centre and the scale is 0.88, so the dial shrinks toward its
         * top edge. Example: width 600 gives pivotX 300. The width is read at call time, which is
         * why scheduleCyroTiaScale posts this call.
         */
        fun scaleCyroTia(cyroTia: ConstraintLayout) {
            cyroTia.pivotX = cyroTia.width.toFloat() / 2
            cyroTia.pivotY = 0f
            cyroTia.scaleX = 0.88f
            cyroTia.scaleY = 0.88f
        }

        /**
         * When the toolbar popup closes, edit mode is restored through the instance.
         */
        fun onToolbarPopupDismissed(instance: WorldClockLargeView) {
            instance.restoreEditMode()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        super.onCreateContentView(inflater, container)

        // With no binding, neither the toolbar nor the font sizes are set up.
        viewBinding?.apply {
            setupToolbar(
                coordinator,
                worldClockToolbarInclude.toolbar,
                worldClockToolbarInclude.appBarLayout,
                null,
                R.menu.action_menu_icon_all
            )

            worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                onToolbarPopupDismissed(this@WorldClockLargeView)
            }

            // Both dial message views are sized from the same 16sp dimension and the current font
            // scale.
            val fontScale = resources.configuration.fontScale
            val baseTextSize = resources.getDimension(DimenRes.text_size_sp_16)
            ViewUtils.setSuitableFontSize(dialMsgBigTv, baseTextSize, fontScale, 2)
            ViewUtils.setSuitableFontSize(dialWordMsgBigTv, baseTextSize, fontScale, 2)
        }
    }

    override fun getRootLayout(): ConstraintLayout? = viewBinding?.worldClockContent

    override fun getRecyclerView(): COUIRecyclerView? = viewBinding?.worldClockBigList

    /**
     * The large layout has no separate edit list, so the base class receives null.
     */
    override fun getEditRecyclerView(): COUIRecyclerView? = null

    override fun getAddCityButton(): COUIFloatingButton? = viewBinding?.button

    override fun getToolbar(): COUIToolbar? = viewBinding?.worldClockToolbarInclude?.toolbar

    /**
     * The time description and message text are joined with no separator; the result is null when
     * there is no binding.
     */
    override fun getTalkBackDescription(): String? =
        viewBinding?.let { it.dialWordTimeBigTv.getTalkBackMsg() + it.dialWordMsgBigTv.text }

    override fun getLayoutResId(): Int = LayoutRes.world_clock_view_large_layout

    override fun onCityListUpdated(list: ArrayList<CityInfo>?) {
        super.onCityListUpdated(list)
        // re-attach the adapter when the large vertical layout shows exactly one city.
        if (isLargeVertical && list != null && list.size == 1) {
            viewBinding?.worldClockBigList?.adapter = myCityAdapter
        }
    }

    /**
     * All three adapter flags are false here, and onLevelChanged sets height fill to false again.
     */
    override fun configureAdapter() {
        myCityAdapter?.apply {
            setHeightFill(false)
            setShowOffset(false)
            setDropDisabled(false)
        }
    }

    override fun setupLayoutManager(
        rv: COUIRecyclerView?,
        useLinear: Boolean,
        context: Context?
    ) {
        // A null context leaves the list without a layout manager. Otherwise the list gets a
        // two-column vertical grid that is not reversed.
        context?.run {
            gridLayoutManager =
                ScrollGridLayoutManager(
                    this,
                    2,
                    RecyclerView.VERTICAL,
                    false
                )
            rv?.layoutManager = gridLayoutManager
        }
    }

    override fun onViewModelUpdate(timeInfo: String?) {
        // A null timeInfo leaves the binding's previous time info in place.
        timeInfo?.let {
            viewBinding?.setTimeInfo(it)
        }
    }

    /**
     * The base ticker is created first so clockTicker can be bound below. Each call replaces the
     * dial switcher and shadow animator with new instances.
     */
    override fun createClockTicker() {
        super.createClockTicker()
        applyContentLayout()
        dialSwitcher = DialViewSwitcher()
        shadowAnimator = ShadowAnimator()
        viewBinding?.let {
            it.dialWordTimeBigTv.setUiMode(layoutStyle)
            it.setClickListener(this)
            // dialSwitcher must be bound before shadowAnimator, which receives it as its
            // last argument.
            dialSwitcher?.bindViews(
                it.cyroTiaBigRl,
                it.dialMsgBigTv,
                it.dialWordTimeBigTv,
                it.dialWordMsgBigTv,
                viewBinding!!.worldClockBigList
            )
            shadowAnimator?.bindViews(
                it.cyroTiaBigTable,
                it.cyroTiaBigHour,
                it.cyroTiaBigMinute,
                it.cyroTiaBigSecond,
                it.cyroTiaBgBig,
                dialSwitcher
            )
            // clockTicker comes from the base class; if it is null, the ticker views are not
            // bound.
            clockTicker?.bindViews(
                it.cyroTiaBigSecond,
                it.cyroTiaBigHour,
                it.cyroTiaBigMinute,
                it.dialWordTimeBigTv
            )
            scheduleCyroTiaScale()
        }
    }

    override fun onLevelChanged(level: Int) {
        super.onLevelChanged(level)
        viewBinding?.apply {
            myCityAdapter?.layoutStyle = layoutStyle
            dialWordTimeBigTv.setUiMode(layoutStyle)
            applyContentLayout()
            // The dial container is made visible on every level change before its scrolling is
            // decided.
            cyroTiaCl.visibility = View.VISIBLE
            // Example: in horizontal style with selectableCount 3, scrolling is forced on, then
            // off, and the dial is slid. With 0 it stays forced on. Every other style forces it
            // off.
            if (isLargeHorizontal) {
                dialSwitcher?.forceScrollEnabled(true)
                if (selectableCount > 0) {
                    dialSwitcher?.forceScrollEnabled(false)
                    dialSwitcher?.slideDial(cyroTiaCl, false)
                }
            } else {
                dialSwitcher?.forceScrollEnabled(false)
            }
            myCityAdapter?.setHeightFill(false)
            // A full refresh rebinds every item with the new layoutStyle set on the adapter above.
            myCityAdapter?.notifyDataSetChanged()
            scheduleCyroTiaScale()
        }
    }

    /**
     * Apply the content constraint set matching the current large layout style.
     */
    fun applyContentLayout() {
        viewBinding?.let {
            val constraintSet = ConstraintSet()
            // Horizontal style clones the land layout's constraints; every other style clones the
            // land_content layout's.
            if (isLargeHorizontal) {
                constraintSet.clone(context, LayoutRes.world_clock_view_large_land_layout)
            } else {
                constraintSet.clone(context, LayoutRes.world_clock_view_large_land_content)
            }
            // Applying the set replaces the constraints of the content root's children.
            constraintSet.applyTo(it.worldClockContent)
        }
    }

    /**
     * Check if the layout style is large horizontal.
     */
    val isLargeHorizontal: Boolean
        get() = DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == layoutStyle

    /**
     * Check if the layout style is large vertical.
     */
    val isLargeVertical: Boolean
        get() = DeviceUtils.LayoutStyle.LARGE_VERTICAL == layoutStyle

    override fun onCityListReceived(list: ArrayList<CityInfo>?) {
        super.onCityListReceived(list)
        viewBinding?.let {
            val shouldShowEmpty = list.isNullOrEmpty()
            // Visibility is set only while the dial is not visible. Example: horizontal style with
            // two cities gives INVISIBLE, and an empty or null list gives VISIBLE. Once visible,
            // this method leaves it alone.
            if (it.cyroTiaCl.visibility != View.VISIBLE) {
                // hide dial clock when list is not empty, device is landscape.
                val newVisibility = if (isLargeHorizontal && !shouldShowEmpty) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                it.cyroTiaCl.visibility = newVisibility
            }
            // The dial's scroll state follows the list only in horizontal style.
            if (isLargeHorizontal) {
                dialSwitcher?.updateScrollState(
                    it.cyroTiaCl,
                    it.worldClockBigList,
                    shouldShowEmpty
                )
            }
        }
    }


    /**
     * Post a scale of the dial clock; does nothing outside large UI mode.
     */
    fun scheduleCyroTiaScale() {
        // Outside large UI mode the dial keeps its current scale.
        if (!AppStateUtils.isLargeUiMode(layoutStyle)) return
        viewBinding?.cyroTiaCl?.let { view ->
            view.post {
                scaleCyroTia(view)
            }
        }
    }

}
