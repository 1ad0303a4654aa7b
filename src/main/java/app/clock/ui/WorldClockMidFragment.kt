/*
 * Shows a world clock dial above a grid list of cities and moves the dial and list between a
 * normal layout and a hover layout. Once the dial has been laid out, ClockLayoutListener measures
 * the divider under it. It stores listTopMargin and lastHeight, positions the list with them and
 * hands the values to the scroll controller through updateHoverState. handleHover changes isHover
 * only when the value differs, then calls enterHoverLayout or exitHoverLayout. Those two methods
 * animate the root constraint layout between two constraint sets, and exitHoverLayout reuses the
 * margins and padding saved earlier. onModeChanged swaps the normal list for the edit list and
 * then re-applies the hover state.
 */
package app.clock.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.SmoothInterpolator as EaseInterpolator
import com.coui.appcompat.floatingactionbutton.COUIFloatingButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.alarmclock.AlarmClock
import com.oplus.alarmclock.R
import com.oplus.alarmclock.databinding.WorldClockViewMidLayoutBinding
import com.oplus.alarmclock.databinding.WorldCyroTiaMidBinding
import com.oplus.alarmclock.globalclock.view.ScrollGridLayoutManager
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView
import app.alarm.dial.DialViewSwitcher as DialClockManager
import log.Logger as LogUtils
import alarm.util.DeviceUtils
import utils.ViewUtils

class WorldClockMidFragment : WorldClockBaseFragment2<WorldClockViewMidLayoutBinding>() {

    companion object {
        private const val TAG = "WorldClockMidFragment"
    }

    /**
     * saved top 边距
     *
     */
    private var savedTopMargin: Int = 0

    /**
     * 是否是 hover
     *
     */
    private var isHover: Boolean = false

    /**
     * 设置表盘时间信息
     *
     */
    override fun onViewModelUpdate(timeInfo: String?) {
        // A null time string leaves the dial text as it was.
        timeInfo?.let {
            viewBinding?.worldClockInclude?.setTimeInfo(it)
        }
    }

    /**
     * 展开状态下退出悬停布局
     *
     */
    override fun onResumeSafe() {
        super.onResumeSafe()
        val ctx = context
        // Both conditions are needed: the hover layout is left only when the device is unfolded
        // while isHover is still true.
        if (ctx != null && DeviceUtils.isUnfoldState(ctx) && isHover) {
            handleHover(false)
        }
    }

    /**
     * 切换编辑模式
     *
     * @param mode 1 为编辑模式
     */
    override fun onModeChanged(mode: Int) {
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            // Mode 1 hides the dial and the normal list and shows the edit list. Any other value
            // restores the normal view.
            if (mode == 1) {
                it.worldClockInclude.cyroTiaCl.visibility = View.GONE
                it.worldClockList.visibility = View.GONE
                it.worldClockListEdit.visibility = View.VISIBLE
                // Both layout managers and the dial scroll controller are locked while editing,
                // and are unlocked again in the other branch.
                setListScrollable(false)
                scrollController?.setScrollEnabled(false)
                scrollController?.updateFloatDivider(true)
                val manager = it.worldClockListEdit.layoutManager as LinearLayoutManager
                myCityAdapter?.let { adapter ->
                    manager.scrollToPosition(adapter.getPressedPosition())
                }
            } else {
                it.worldClockInclude.cyroTiaCl.visibility = View.VISIBLE
                it.worldClockList.visibility = View.VISIBLE
                it.worldClockListEdit.visibility = View.GONE
                scrollController?.setScrollEnabled(true)
                setListScrollable(true)
                (activity as? AlarmClock)?.let { clock ->
                    if (1 == clock.hoverState) {
                        // The delayed call follows the activity's hoverState. It changes the
                        // layout only if that state differs from isHover, because
                        // handleHover ignores a repeated value.
                        it.worldClockList.postDelayed({
                            handleHover(true)
                        }, HOVER_DELAY.toLong())
                    } else {
                        it.worldClockList.postDelayed({
                            handleHover(false)
                        }, HOVER_DELAY.toLong())
                    }
                }
                // This runs at once, ahead of the delayed handleHover call, so the layout follows
                // the current flag as soon as editing ends.
                if (isHover) {
                    enterHoverLayout()
                } else {
                    if (savedTopMargin != 0) {
                        exitHoverLayout()
                    }
                    // The float divider is cleared only outside hover; in hover it stays as
                    // editing left it.
                    scrollController?.updateFloatDivider(false)
                }
            }
        }
    }

    /**
     * 列表未设置顶部边距时重新计算布局
     *
     */
    override fun onCitiesUpdatedHook() {
        super.onCitiesUpdatedHook()
        viewBinding?.worldClockList?.let { recyclerView ->
            val paddingTop = recyclerView.paddingTop
            val topMargin = (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // Both values are positive only after ClockLayoutListener has placed the list, so no
            // new measurement is needed then.
            if (paddingTop > 0 && topMargin > 0) {
                return
            }
            val clock = activity as? AlarmClock
            // In hover state 1 no listener is added, so the list keeps the zero padding from
            // enterHoverLayout. If the activity is not an AlarmClock, nothing happens.
            if (clock != null && 1 != clock.hoverState) {
                configureAdapterLayoutListener()
            }
        }
    }

    /**
     * 获取 Edit列表视图
     *
     */
    override fun getEditRecyclerView(): COUIRecyclerView? {
        return viewBinding?.worldClockListEdit
    }

    /**
     * 获取 列表视图
     *
     */
    override fun getRecyclerView(): COUIRecyclerView? {
        return viewBinding?.worldClockList
    }

    override fun onCityListReceived(list: ArrayList<CityInfo>?) {
        super.onCityListReceived(list)
    }

    /**
     * 获取  ToolBar
     *
     */
    override fun getToolbar(): COUIToolbar? {
        return viewBinding?.worldClockToolbarInclude?.toolbar
    }

    /**
     * 获取 根面板
     *
     */
    override fun getRootLayout(): ConstraintLayout? {
        return viewBinding?.worldClockCl
    }

    /**
     * 获取 button
     *
     */
    override fun getAddCityButton(): COUIFloatingButton? {
        return viewBinding?.button
    }

    /**
     * 初始化内容视图
     *
     */
    @SuppressLint("WrongConstant")
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        super.onCreateContentView(inflater, container)
        // Adds the one-shot listener that sizes the list after the dial is measured. It also sets
        // the time text to the 40sp size until that happens.
        configureAdapterLayoutListener()
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            ViewCompat.setAccessibilityDelegate(it.clickView, talkBackListener)
            setupToolbar(
                it.coordinator,
                it.worldClockToolbarInclude.toolbar,
                it.worldClockToolbarInclude.appBarLayout,
                null,
                R.menu.action_menu_icon_all
            )
            it.worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                restoreEditMode()
            }
        }
        viewBinding?.worldClockInclude?.let {
            // Both message views get the 16sp dimension, adjusted by ViewUtils for the current
            // font scale.
            resources.configuration.fontScale.also { fontScale ->
                val textSize = resources.getDimension(R.dimen.text_size_sp_16)
                ViewUtils.setSuitableFontSize(it.dialMsgTv, textSize, fontScale, 2)
                ViewUtils.setSuitableFontSize(it.dialWordMsgTv, textSize, fontScale, 2)
            }
        }
    }

    /**
     * 获取 TalkBack 描述
     *
     */
    override fun getTalkBackDescription(): String? {
        val bindingOf = viewBinding
        // Joins the time view's talkback message and the word message text with no separator.
        // Returns null once the binding is gone.
        return if (bindingOf != null) StringBuilder().append(bindingOf.worldClockInclude.dialWordTimeTv.getTalkBackMsg()).append(bindingOf.worldClockInclude.dialWordMsgTv.text).toString() else null
    }

    /**
     * 获取分割线底部相对根面板的位置
     *
     */
    private fun getDividerPosition(): Int {
        val worldClockDivider: View? = viewBinding?.worldClockInclude?.worldClockDivider
        if (worldClockDivider != null) {
            // The divider's window y plus its height gives its bottom edge, minus the root's top
            // padding. For example, y 400, height 2 and padding 80 give 322. Without a divider the
            // result is 0, which makes ClockLayoutListener stop before moving the list.
            val location = IntArray(2)
            worldClockDivider.getLocationInWindow(location)
            return location[1] + worldClockDivider.height - viewBinding!!.worldClockCl.paddingTop
        }
        return 0
    }

    /**
     * 获取视图
     *
     */
    override fun getLayoutResId(): Int {
        return R.layout.world_clock_view_mid_layout
    }

    /**
     * 进入 悬停
     *
     */
    fun enterHoverLayout() {
        if (isHoverLayoutLocked()) {
            return
        }
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            // Any running transition on the root is ended first, so the new constraint set does
            // not start from a half-animated state.
            TransitionManager.endTransitions(it.worldClockCl)
            myCityAdapter?.getCities()?.size
            // The time view is hidden during the constraint change and shown again after the dial
            // switches to the word dial.
            it.worldClockInclude.dialWordTimeTv.visibility = View.INVISIBLE
            val autoTransition = AutoTransition()
            autoTransition.setDuration(180L)
            autoTransition.interpolator = EaseInterpolator()
            val constraintSet = ConstraintSet()
            // Constraints come from the hover layout resource and are animated over 180 ms with
            // the ease interpolator.
            constraintSet.clone(hostContext, R.layout.world_clock_view_layout_hover)
            TransitionManager.beginDelayedTransition(it.worldClockCl, autoTransition)
            constraintSet.applyTo(it.worldClockCl)
            // Dial scrolling is reset to the top and disabled, and auto-snap is turned off.
            // exitHoverLayout turns both back on.
            scrollController.resetScrollToTop()
            scrollController.setScrollEnabled(false)
            scrollController.setAutoSnapEnabled(false)
            dialSwitcher?.showWordDial()
            it.worldClockInclude.dialWordTimeTv.visibility = View.VISIBLE
            val layoutBinding: WorldClockViewMidLayoutBinding? = viewBinding
            layoutBinding?.let { layout ->
                val recyclerView = layout.worldClockList
                if (recyclerView != null) {
                    // Removes the top padding that ClockLayoutListener gave the list.
                    // exitHoverLayout puts lastHeight back.
                    recyclerView.setPadding(0, 0, 0, 0)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
            // In hover the word text is 30sp, against 20sp in exitHoverLayout. The time text stays
            // at 58sp in both.
            val timeTextSize = hostContext.resources.getDimension(R.dimen.text_size_sp_58)
            val wordTextSize = hostContext.resources.getDimension(R.dimen.text_size_sp_30)
            val wordView = it.worldClockInclude.dialWordTimeTv
            wordView.setIsHover(true)
            wordView.alpha = 1.0f
            wordView.visibility = View.VISIBLE
            wordView.updateTextSize(timeTextSize, wordTextSize)
            val params = wordView.layoutParams as ViewGroup.MarginLayoutParams
            // The normal top margin is saved before the hover value replaces it; a second call with
            // the hover value already applied keeps it. exitHoverLayout restores it, and
            // onModeChanged treats a non-zero value as a sign the hover layout was applied.
            val hoverTopMargin = hostContext.resources.getDimensionPixelSize(R.dimen.layout_dp_109)
            if (params.topMargin != hoverTopMargin) {
                savedTopMargin = params.topMargin
            }
            params.topMargin = hoverTopMargin
            wordView.layoutParams = params
            // true clears the root's top padding, so the hover layout starts at the top edge.
            applyStatusBarPadding(true)
        }
    }

    /**
     * 悬停姿态变化
     *
     * @param isHover
     */
    @SuppressLint("WrongConstant")
    override fun handleHover(isHover: Boolean) {
        super.handleHover(isHover)
        LogUtils.debug(TAG, "onHoverPostureChanged:" + this.isHover + "; after:" + isHover)
        // Proceeds only with a binding and a dialSwitcher present and a changed value; a repeated
        // value only logs an error. A missing or finishing activity returns early and leaves
        // isHover unchanged.
        if (viewBinding != null && dialSwitcher != null && this.isHover != isHover) {
            if (activity == null || requireActivity().isFinishing) {
                return
            } else {
                // The flag is set before the layout switch, because onModeChanged and
                // isSelectModeLocked read it.
                this.isHover = isHover
                dialSwitcher?.setEnlarged(isHover)
                if (isHover) enterHoverLayout() else exitHoverLayout()
            }
        } else {
            LogUtils.error(TAG, "onHoverPostureChanged failed or hover is same!")
        }
    }

    /**
     * 初始化表盘视图
     *
     */
    override fun createClockTicker() {
        super.createClockTicker()
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.setClickListener(this)
        // A new switcher is created on each call. handleHover does nothing until this field is
        // non-null.
        dialSwitcher = DialClockManager()
        val inclusionBinding: WorldCyroTiaMidBinding? = viewBinding?.worldClockInclude
        inclusionBinding?.let {
            val dialWordTimeTv: AlarmCyroTiaTextView = it.dialWordTimeTv
            dialWordTimeTv.setUiMode(layoutStyle)
            it.setClickListener(this)
            // The list is bound to the switcher together with the dial views.
            dialSwitcher.bindViews(it.cyroTiaRl, it.dialMsgTv, it.dialWordTimeTv, it.dialWordMsgTv, viewBinding!!.worldClockList)
            context?.let { ctx ->
                val fontScale = ctx.resources.configuration.fontScale
                // Both message views are limited through ViewUtils with 3 as the limit, against 2
                // in onCreateContentView.
                ViewUtils.setSuitableFontScale(it.dialWordMsgTv, fontScale, 3)
                ViewUtils.setSuitableFontScale(it.dialMsgTv, fontScale, 3)
            }
            clockTicker.bindViews(it.cyroTiaSecond, it.cyroTiaHour, it.cyroTiaMinute, it.dialWordTimeTv)
        }
    }

    /**
     * 退出 悬停
     *
     */
    fun exitHoverLayout() {
        if (isHoverLayoutLocked()) {
            return
        }
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            TransitionManager.endTransitions(it.worldClockCl)
            // Both text views are hidden during the transition. They are shown again below only
            // when the switcher is in text model.
            it.worldClockInclude.dialWordTimeTv.visibility = View.INVISIBLE
            it.worldClockInclude.dialWordMsgTv.visibility = View.INVISIBLE
            val autoTransition = AutoTransition()
            autoTransition.setDuration(180L)
            autoTransition.interpolator = EaseInterpolator()
            val constraintSet = ConstraintSet()
            // Constraints come from the normal content layout, with the same 180 ms transition as
            // enterHoverLayout.
            constraintSet.clone(hostContext, R.layout.world_clock_view_mid_layout_content)
            TransitionManager.beginDelayedTransition(it.worldClockCl, autoTransition)
            constraintSet.applyTo(it.worldClockCl)
            dialSwitcher?.refreshDialVisibility()
            val timeTextSize = hostContext.resources.getDimension(R.dimen.text_size_sp_58)
            val wordTextSize = hostContext.resources.getDimension(R.dimen.text_size_sp_20)
            val wordView = it.worldClockInclude.dialWordTimeTv
            wordView.setIsHover(false)
            wordView.updateTextSize(timeTextSize, wordTextSize)
            val params = wordView.layoutParams as ViewGroup.MarginLayoutParams
            // Restores the margin saved by enterHoverLayout. If hover was never entered, this is
            // 0.
            params.topMargin = savedTopMargin
            wordView.layoutParams = params
            if (dialSwitcher?.isTextModel == true) {
                it.worldClockInclude.dialWordMsgTv.visibility = View.VISIBLE
                it.worldClockInclude.dialWordTimeTv.visibility = View.VISIBLE
            }
            val layoutBinding: WorldClockViewMidLayoutBinding? = viewBinding
            layoutBinding?.let { layout ->
                val recyclerView = layout.worldClockList
                if (recyclerView != null) {
                    // Repeats the placement from ClockLayoutListener using its stored values. For
                    // example, with lastHeight 426 the list gets 426 px of top padding and is
                    // scrolled back by 426.
                    recyclerView.scrollToPosition(0)
                    val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = listTopMargin
                    recyclerView.layoutParams = params
                    val height = lastHeight
                    recyclerView.setPadding(0, height, 0, 0)
                    recyclerView.scrollBy(0, -height)
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
            viewBinding?.let { layout ->
                val view = layout.clickView
                if (view != null) {
                    // Gives the click view the same height as ClockLayoutListener does: the 330dp
                    // size minus the 52dp size.
                    val totalHeight = view.resources.getDimensionPixelSize(R.dimen.layout_dp_330)
                    val height = view.resources.getDimensionPixelSize(R.dimen.layout_dp_52)
                    val params = view.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = totalHeight - height
                    view.layoutParams = params
                }
            }
            scrollController.setScrollEnabled(true)
            scrollController.setAutoSnapEnabled(true)
            // false sets the root's top padding to the status bar height plus 12dp.
            applyStatusBarPadding(false)
        }
    }

    override fun onLevelChanged(level: Int) {
        super.onLevelChanged(level)
        // Dial visibility is refreshed only on fold devices. onConfigurationChanged follows the
        // same rule.
        if (DeviceUtils.isFoldDevice()) {
            dialSwitcher?.refreshDialVisibility()
        }
    }

    /**
     * 悬停状态下延迟进入悬停布局
     *
     */
    override fun onSetupHook() {
        (activity as? AlarmClock)?.let { activity ->
            if (1 == activity.hoverState) {
                // Uses a fixed 200 ms delay, where onModeChanged uses HOVER_DELAY.
                viewBinding?.worldClockList?.postDelayed({
                    handleHover(true)
                }, 200)
            }
        }
    }

    /**
     * 更新悬停滑动控制的视图和位置
     *
     * @param landscapeDistance
     * @param stopDividerOffset
     * @param cmDialMarginToEndHoverValue
     */
    private fun updateHoverState(landscapeDistance: Int, stopDividerOffset: Int, cmDialMarginToEndHoverValue: Int) {
        // The controller is created only when missing and a context exists.
        if (scrollController == null) {
            context?.let {
                scrollController = DialScrollController(it)
            }
        }
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            // The Triple holds the values in the order stopY, divider offset and toolbar height
            // when called from ClockLayoutListener. The click view is passed for two parameters.
            scrollController.bind(
                null,
                viewBinding?.worldClockInclude,
                dialSwitcher,
                Triple(landscapeDistance, stopDividerOffset, cmDialMarginToEndHoverValue),
                it.worldClockCl,
                it.worldClockList,
                it.clickView,
                it.clickView,
                false
            )
        }
    }

    /**
     * 申请 布局更新
     *
     */
    fun configureAdapterLayoutListener() {
        // Each call adds a new listener. Each listener removes itself after its first callback, so
        // every call measures once.
        setDialTextSize(true)
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            it.worldClockInclude?.also { inclusion: WorldCyroTiaMidBinding ->
                inclusion.cyroTiaCl?.also { layout: ConstraintLayout ->
                    layout.viewTreeObserver.addOnGlobalLayoutListener(ClockLayoutListener(layout))
                }
            }
        }
    }

    /**
     * 根据悬停状态设置根面板顶部边距
     *
     * @param expectHover
     */
    override fun applyStatusBarPadding(expectHover: Boolean) {
        val rootLayout: ConstraintLayout? = getRootLayout()
        if (getContext() == null || rootLayout == null) return
        // For example, a 72 px status bar and 12dp equal to 36 px give 108 px of top padding
        // outside hover.
        if (expectHover) {
            rootLayout.setPadding(0, 0, 0, 0)
        } else {
            val basePadding = resources.getDimensionPixelSize(R.dimen.layout_dp_12)
            val statusBarHeight = ViewUtils.getStatusBarHeight(getContext())
            rootLayout.setPadding(0, statusBarHeight + basePadding, 0, 0)
        }
    }

    /**
     * 设置表盘时间文字大小
     *
     */
    private fun setDialTextSize(transitions: Boolean) {
        val binding: WorldClockViewMidLayoutBinding? = viewBinding
        binding?.let {
            // true selects 40sp and false selects 58sp. ClockLayoutListener switches to 58sp once
            // the list is placed.
            it.worldClockInclude?.dialWordTimeTv?.also { dialWordTimeTv: AlarmCyroTiaTextView ->
                val textSizeId = if (transitions) R.dimen.text_size_sp_40 else R.dimen.text_size_sp_58
                val textSize = dialWordTimeTv.resources.getDimension(textSizeId)
                dialWordTimeTv.updateTextSize(textSize)
            }
        }
    }

    override fun onTopItemMoved() {
        super.onTopItemMoved()
        refreshTopItem()
    }

    /**
     * 设置列表是否可以滚动
     *
     * @param enabled
     */
    fun setListScrollable(enabled: Boolean) {
        // Each manager is skipped if it is null.
        linearLayoutManager?.setCanScrollVertically(enabled)
        gridLayoutManager?.setCanScrollVertically(enabled)
    }

    /**
     * 判断是否悬停
     *
     */
    override fun isSelectModeLocked(): Boolean? {
        // Reports the hover flag, so it is never null despite the nullable return type.
        return isHover
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.debug(TAG, "onConfigurationChanged")
        if (DeviceUtils.isFoldDevice()) {
            dialSwitcher?.refreshDialVisibility()
        }
    }

    /**
     * 编辑列表使用网格布局
     *
     */
    override fun setupLinearLayout(context: Context?) {
        // Ignores the context argument and puts a grid manager with 2 and vertical orientation on
        // the edit list.
        val manager = ScrollGridLayoutManager(hostContext, 2, RecyclerView.VERTICAL, false)
        viewBinding?.worldClockListEdit?.also { recyclerView: COUIRecyclerView ->
            recyclerView.layoutManager = manager
        }
    }

    /**
     * 配置 适配器
     *
     */
    override fun configureAdapter() {
        myCityAdapter?.let {
            // Editing and offset display are always on for this adapter. Drop depends on
            // shouldDisableDrop.
            it.setEditing(true)
            it.setShowOffset(true)
            it.setDropDisabled(shouldDisableDrop())
        }
    }

    /**
     * 列表使用网格布局
     *
     */
    override fun setupLayoutManager(recyclerView: COUIRecyclerView?, useLinear: Boolean, context: Context?) {
        // Ignores all three arguments and always sets a new grid manager on the normal list.
        val manager = ScrollGridLayoutManager(hostContext, 2, RecyclerView.VERTICAL, false)
        viewBinding?.worldClockList?.also { local: COUIRecyclerView ->
            local.layoutManager = manager
        }
    }

    /**
     * 表盘布局完成后计算列表顶部边距和内边距
     *
     * @param layout
     */
    inner class ClockLayoutListener(private val layout: ConstraintLayout) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener first makes each registration run exactly once.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val dividerOffsetY: Int = getDividerPosition()
            val totalHeight = resources.getDimensionPixelSize(R.dimen.layout_dp_330)
            val toolbarHeight = resources.getDimensionPixelSize(R.dimen.layout_dp_52)
            val basePadding = resources.getDimensionPixelSize(R.dimen.layout_dp_12)
            viewBinding?.clickView?.also { clickView ->
                val params = clickView.layoutParams as ViewGroup.MarginLayoutParams
                params.height = totalHeight - toolbarHeight
                clickView.layoutParams = params
            }
            // At density 3, the 330dp, 52dp and 12dp sizes are 990, 156 and 36 px, so stopY is
            // 1026. A divider offset of 600 then gives 426.
            val stopY = totalHeight + basePadding
            val cmDialMarginToEndHoverValue = stopY - dividerOffsetY
            // The click view is still resized, but a missing divider or one below stopY leaves the
            // list untouched.
            if (dividerOffsetY <= 0 || cmDialMarginToEndHoverValue <= 0) return
            viewBinding?.worldClockList?.also { recyclerView ->
                val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = dividerOffsetY
                recyclerView.layoutParams = params
                recyclerView.setPadding(0, cmDialMarginToEndHoverValue, 0, 0)
                recyclerView.scrollBy(0, -cmDialMarginToEndHoverValue)
                // Stored for exitHoverLayout, which restores the list with these values after
                // hover.
                listTopMargin = dividerOffsetY
                lastHeight = cmDialMarginToEndHoverValue
                // Feeds the measured distances to the scroll controller, creating it first if it
                // is missing.
                updateHoverState(stopY, cmDialMarginToEndHoverValue, toolbarHeight)
                setDialTextSize(false)
                viewBinding?.worldClockInclude?.dialWordTimeTv?.applyMarginOffset()
                myCityAdapter?.notifyDataSetChanged()
            }
        }
    }
}
