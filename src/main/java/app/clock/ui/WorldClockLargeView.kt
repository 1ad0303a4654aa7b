package app.clock.ui

import alarm.util.AppStateUtils
import alarm.util.DeviceUtils
import alarm.util.ViewUtils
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
import app.res.DimenRes
import app.res.IdRes3
import app.res.LayoutRes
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
         * The pivot sits at top-centre, so the 0.88 scale shrinks the dial toward its top edge and
         * keeps it centred horizontally. The width is read at call time, so call this only after
         * layout; for example, a width of 600 px gives pivotX 300.
         */
        fun scaleCyroTia(cyroTia: ConstraintLayout) {
            cyroTia.pivotX = cyroTia.width.toFloat() / 2
            cyroTia.pivotY = 0f
            cyroTia.scaleX = 0.88f
            cyroTia.scaleY = 0.88f
        }

        fun onToolbarPopupDismissed(instance: WorldClockLargeView) {
            instance.restoreEditMode()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        super.onCreateContentView(inflater, container)

        mBinding?.apply {
            setupToolbar(
                coordinator,
                worldClockToolbarInclude.toolbar,
                worldClockToolbarInclude.appBarLayout,
                null,
                IdRes3.action_menu_icon_all
            )

            // Closing the toolbar popup hands control back to restoreEditMode on this instance.
            worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                onToolbarPopupDismissed(this@WorldClockLargeView)
            }

            // Both labels are sized from the 16sp dimension and the user's current font scale, so
            // they follow system font-size changes.
            val fontScale = resources.configuration.fontScale
            val baseTextSize = resources.getDimension(DimenRes.text_size_sp_16)
            ViewUtils.scaleTextSize(dialMsgBigTv, baseTextSize, fontScale, 2)
            ViewUtils.scaleTextSize(dialWordMsgBigTv, baseTextSize, fontScale, 2)
        }
    }

    override fun getRootLayout(): ConstraintLayout? = mBinding?.worldClockContent

    override fun getRecyclerView(): COUIRecyclerView? = mBinding?.worldClockBigList

    override fun getEditRecyclerView(): COUIRecyclerView? = null

    override fun getAddCityButton(): COUIFloatingButton? = mBinding?.button

    override fun getToolbar(): COUIToolbar? = mBinding?.worldClockToolbarInclude?.toolbar

    override fun getTalkBackDescription(): String? =
        mBinding?.let { it.dialWordTimeBigTv.talkBackMsg + it.dialWordMsgBigTv.text }

    override fun getLayoutResId(): Int = LayoutRes.world_clock_view_large_layout

    override fun onCityListUpdated(list: ArrayList<CityInfo>?) {
        super.onCityListUpdated(list)
        // re-attach the adapter when the large vertical layout shows exactly one city.
        if (isLargeVertical && list != null && list.size == 1) {
            mBinding?.worldClockBigList?.adapter = adapter
        }
    }

    override fun configureAdapter() {
        adapter?.apply {
            // The items are not stretched to fill the list height, and drag stays enabled in this
            // layout.
            isHeightFillParent = false
            isTimeStrVisible = false
            isDragDisabled =false
        }
    }

    override fun setupLayoutManager(
        rv: COUIRecyclerView?,
        nightMode: Boolean,
        context: Context?
    ) {
        // With a null context no layout manager is set. Otherwise the list becomes a two-column
        // vertical grid.
        context?.run {
            mGridLayoutManager =
                ScrollGridLayoutManager(
                    this,
                    2,
                    RecyclerView.VERTICAL,
                    false
                )
            rv?.layoutManager = mGridLayoutManager
        }
    }

    override fun onViewModelUpdate(timeInfo: String?) {
        // A null timeInfo is ignored and the last bound value stays.
        timeInfo?.let {
            mBinding?.timeInfo = it
        }
    }

    override fun createClockTicker() {
        // Constraints are applied before the controllers bind, so they bind to views already in
        // their final layout.
        super.createClockTicker()
        applyContentLayout()
        emptyStateController = DialViewSwitcher()
        swipeController = ShadowAnimator()
        mBinding?.let {
            it.dialWordTimeBigTv.setUiMode(deviceLayoutStyle)
            it.clickListener = this
            // emptyStateController must be bound before swipeController, which receives it as its
            // last argument.
            emptyStateController?.bindViews(
                it.cyroTiaBigRl,
                it.dialMsgBigTv,
                it.dialWordTimeBigTv,
                it.dialWordMsgBigTv,
                mBinding!!.worldClockBigList
            )
            swipeController?.bindViews(
                it.cyroTiaBigTable,
                it.cyroTiaBigHour,
                it.cyroTiaBigMinute,
                it.cyroTiaBigSecond,
                it.cyroTiaBgBig,
                emptyStateController
            )
            clockTicker?.bindHands(
                it.cyroTiaBigSecond,
                it.cyroTiaBigHour,
                it.cyroTiaBigMinute,
                it.dialWordTimeBigTv
            )
            // Scaling is scheduled last because it needs a laid-out width.
            scheduleCyroTiaScale()
        }
    }

    override fun onLevelChanged(level: Int) {
        super.onLevelChanged(level)
        mBinding?.apply {
            adapter?.layoutStyle = deviceLayoutStyle
            dialWordTimeBigTv.setUiMode(deviceLayoutStyle)
            applyContentLayout()
            cyroTiaCl.visibility = View.VISIBLE
            // In horizontal style, forced scrolling stays on only when selectableCount is 0.
            // Otherwise it is turned off and the dial is slid. Every other style turns it off.
            if (isLargeHorizontal) {
                emptyStateController?.forceScrollEnabled(true)
                if (selectableCount > 0) {
                    emptyStateController?.forceScrollEnabled(false)
                    emptyStateController?.slideDial(cyroTiaCl, false)
                }
            } else {
                emptyStateController?.forceScrollEnabled(false)
            }
            adapter?.isHeightFillParent = false
            // The layout style changed for every item, so the whole list is rebound.
            adapter?.notifyDataSetChanged()
            scheduleCyroTiaScale()
        }
    }

    /**
     * Apply the content constraint set matching the current large layout style.
     */
    fun applyContentLayout() {
        mBinding?.let {
            // Horizontal style uses the land layout and all other styles use the land content
            // constraints. The chosen set replaces the constraints of worldClockContent.
            val constraintSet = ConstraintSet()
            if (isLargeHorizontal) {
                constraintSet.clone(context, LayoutRes.world_clock_view_large_land_layout)
            } else {
                constraintSet.clone(context, LayoutRes.world_clock_view_large_land_content)
            }
            constraintSet.applyTo(it.worldClockContent)
        }
    }

    /**
     * Check if the layout style is large horizontal.
     */
    val isLargeHorizontal: Boolean
        get() = DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == deviceLayoutStyle

    /**
     * Check if the layout style is large vertical.
     */
    val isLargeVertical: Boolean
        get() = DeviceUtils.LayoutStyle.LARGE_VERTICAL == deviceLayoutStyle

    override fun onCityListReceived(list: ArrayList<CityInfo>?) {
        super.onCityListReceived(list)
        mBinding?.let {
            val shouldShowEmpty = list.isNullOrEmpty()
            // Visibility is recomputed only while the dial is not VISIBLE, so once it is shown
            // this method leaves it shown.
            if (it.cyroTiaCl.visibility != View.VISIBLE) {
                // hide dial clock when list is not empty, device is landscape.
                val newVisibility = if (isLargeHorizontal && !shouldShowEmpty) {
                    // INVISIBLE keeps the dial's space in the layout, unlike GONE.
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                it.cyroTiaCl.visibility = newVisibility
            }
            if (isLargeHorizontal) {
                emptyStateController?.updateScrollState(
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
        // Outside large UI mode this returns before any scaling is posted.
        if (!AppStateUtils.isLargeUiMode(deviceLayoutStyle)) return
        mBinding?.cyroTiaCl?.let { view ->
            view.post {
                scaleCyroTia(view)
            }
        }
    }

}
