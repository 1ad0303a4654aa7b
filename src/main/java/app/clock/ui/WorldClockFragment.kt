/*
 * Shows a clock dial above a city list and keeps the list placed just under the dial. After the
 * dial's first layout pass, resetViewData sets the list's top margin and padding, then binds
 * everything to the scroll controller. When the host activity reports hover state, handleHover
 * slides the dial down and widens the list's margin; exitHoverState reverses both steps using
 * animatedTopOffset and baseTopPadding. Switching between day and night in onResumeSafe scales the
 * dial to 0.8 or 1.0, leaves hover first and lays the list out again. initScreenParams has to run
 * before any hover change, and resetViewData has to have set baseTopPadding before showHoverState
 * or exitHoverState can move anything.
 */
package app.clock.ui

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alarm.dial.ShadowAnimator as DialScaleController
import app.alarm.dial.DialViewSwitcher as DialViewController
import app.theme.ThemeUtils
import log.Logger
import alarm.util.DeviceUtils
import com.coui.appcompat.floatingactionbutton.COUIFloatingButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.alarmclock.AlarmClock
import com.oplus.alarmclock.R
import com.oplus.alarmclock.databinding.WorldClockViewLayoutBinding
import com.oplus.alarmclock.databinding.WorldCyroTiaBinding

/**
 * 世界时钟Fragment 主类
 */
class WorldClockFragment : WorldClockBaseFragment2<WorldClockViewLayoutBinding>() {

    // 编辑模式下暂存的滚动偏移量，退出编辑模式后恢复
    private var pendingScrollOffset: Int = 0

    // 悬浮动画结束时列表的上边距
    private var animatedTopOffset: Int = 0
    // 悬浮时表盘的 Y 平移量
    private var hoverTranslationY: Int = -HOVER_OFFSET_UNIT
    // 悬浮时列表上边距的增量
    private var hoverMaxOffset: Int = -HOVER_OFFSET_UNIT
    
    // 跟踪当前悬停状态，防止不必要的重置
    private var isHovering = false

    // 缓存表盘高度，避免重复测量
    private var cachedDialHeight: Int = 0

    // 标记夜间模式的状态
    private var isNightMode = false

    // 标记是否已执行过视图数据重置
    private var hasResetViewData = false

    // 初始化屏幕参数
    private fun initScreenParams() {
        // The screen type chooses the hover offsets, and only type 1 raises the translation above
        // its default of 5. Type 1 gives a translation of 30 and a margin step of 300. Type 2
        // gives 5 and 70. Any other value gives 5 and 150, since 100 * 3 / 2 is 150 in integer
        // math.
        val screenType = DeviceUtils.getScreenType()
        hoverTranslationY = 5
        when (screenType) {
            1 -> {
                hoverTranslationY = 30
                hoverMaxOffset = HOVER_OFFSET_UNIT * 3
            }
            2 -> {
                hoverMaxOffset = 70
            }
            else -> {
                hoverMaxOffset = HOVER_OFFSET_UNIT * 3 / 2
            }
        }
    }

    // 统一动画监听器
    private val animatorListener = object : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {
            // 动画开始，无需特殊处理
        }
        // End and cancel run the same restore. So an exit animation that is cut short still drops
        // the header, refreshes the list and turns scrolling and auto-snap back on, undoing the
        // locks that showHoverState set.
        override fun onAnimationEnd(animation: android.animation.Animator) {
            myCityAdapter?.clearHeader()
            myCityAdapter?.notifyDataSetChanged()
            scrollController?.setScrollEnabled(true)
            scrollController?.setAutoSnapEnabled(true)
        }
        override fun onAnimationCancel(animation: android.animation.Animator) {
            myCityAdapter?.clearHeader()
            myCityAdapter?.notifyDataSetChanged()
            scrollController?.setScrollEnabled(true)
            scrollController?.setAutoSnapEnabled(true)
        }
        override fun onAnimationRepeat(animation: android.animation.Animator) {
            // 动画重复，无需特殊处理
        }
    }

    override fun onViewModelUpdate(time: String?) {
        // 更新表盘时间信息及无障碍描述
        time?.let {
            // A null time leaves both the dial text and the click area's accessibility description
            // unchanged.
            viewBinding?.worldClockInclude?.setTimeInfo(it)
            viewBinding?.clickView?.contentDescription = it
        }
    }

    /**
     *
     * resume生命周期方法，处理夜间模式的恢复
     * 以保持UI状态同步
     */
    override fun onResumeSafe() {
        super.onResumeSafe()
        // Without a context nothing runs here, including the night-mode sync to dialSwitcher at
        // the end.
        context?.let { safeContext ->
            // 检查日间/夜间模式变化，统一处理视图刷新
            if (ThemeUtils.isNightMode(safeContext)) {
                // 当前为夜间模式
                isNightMode = true

                // exitHoverState is called directly, so the device check and setCompactMode in
                // handleHover are skipped. The flag is then cleared by hand, because
                // exitHoverState only acts while isHovering is still true.
                if (isHovering) {
                    // 确保解除悬浮状态
                    exitHoverState()
                    isHovering = false
                }

                // 按夜间模式重新计算视图数据
                resetViewData(true)

                // 重置滚动位置到初始状态
                scrollController?.smoothScrollToTop()
            } else {
                // 当前为日间模式
                if (isNightMode) {
                    // 从夜间模式切换到日间模式，重新应用悬浮状态
                    // 因为列表高度会变化，需要重新计算悬浮位置
                    if ((activity as? AlarmClock)?.hoverState == 1) {
                        // This runs only when the previous resume saw night mode. The night branch
                        // has already cleared isHovering, so the equal-state guard in handleHover
                        // does not drop this call.
                        handleHover(true)
                    }
                    // With false the scale goes back to 1.0, and the margin, padding and click
                    // area are recomputed for the full-size dial.
                    resetViewData(false)

                    scrollController?.smoothScrollToTop()
                }
                // The flag is cleared in both day cases, so the switch-back block runs only once
                // per night-to-day change.
                isNightMode = false
            }

            // dialSwitcher gets the current flag on every resume that has a context, day or night.
            dialSwitcher.setNightMode(isNightMode)
        }
    }

    /**
     * 处理模式变更
     */
    override fun onModeChanged(mode: Int) {
        viewBinding?.let {
            // Mode 1 is handled as edit mode; any other value restores the normal list.
            if (mode == 1) {
                // 编辑模式
                it.worldClockInclude.cyroTiaCl.visibility = View.GONE
                it.worldClockList.visibility = View.GONE
                it.worldClockListEdit.visibility = View.VISIBLE
                // 禁用滚动
                scrollController?.setScrollEnabled(false)
                // 显示 floatingDivider
                scrollController?.updateFloatDivider(true)
                // 编辑列表滚动到当前按下项的位置
                val layoutManager = it.worldClockListEdit.layoutManager as LinearLayoutManager
                // Without an adapter the edit list stays where it is. The snap offset below is
                // still recorded, and it is 0 when there is no scroll controller.
                myCityAdapter?.let { adapter ->
                    layoutManager.scrollToPosition(adapter.pressedPosition)
                }
                // 记录当前滚动偏移，退出编辑模式后恢复
                pendingScrollOffset = scrollController?.computeSnapPosition() ?: 0
            } else {
                // 正常列表模式
                it.worldClockInclude.cyroTiaCl.visibility = View.VISIBLE
                it.worldClockList.visibility = View.VISIBLE
                it.worldClockListEdit.visibility = View.GONE
                // 根据锁定状态决定是否启用滚动
                if (!isHovering) {
                    // While hovering, scrolling stays locked and the floating divider stays
                    // visible, as showHoverState left them.
                    scrollController?.setScrollEnabled(true)
                    // 隐藏 floatingDivider
                    scrollController?.updateFloatDivider(false)
                }
                // 根据 AlarmClock 当前状态延迟切换悬浮状态
                (activity as? AlarmClock)?.let { clock ->
                    if (1 == clock.hoverState) {
                        // The hover call is posted, so it runs after this method returns.
                        // handleHover ignores it when isHovering already matches the requested
                        // state.
                        it.worldClockList.postDelayed({ handleHover(true) }, HOVER_DELAY.toLong())
                    } else {
                        it.worldClockList.postDelayed({ handleHover(false) }, HOVER_DELAY.toLong())
                    }
                }
                // isHovering still holds the value from before the posted handleHover runs. The
                // saved offset is replayed only when it is positive, then zeroed so a later mode
                // change does not scroll again; for example, 120 scrolls the list down 120 px and
                // resets to 0.
                if (pendingScrollOffset > 0 && !isHovering) {
                    it.worldClockList.scrollBy(0, pendingScrollOffset)
                    pendingScrollOffset = 0
                }
            }
        }
    }

    override fun onCitiesUpdatedHook() {
        super.onCitiesUpdatedHook()
        viewBinding?.let {
            // 检查 RecyclerView 状态 - 从两个层面检查
            val recyclerView: RecyclerView = it.worldClockList
            // resetViewData is what makes both values positive: it sets topMargin to the dial
            // height and paddingTop to the reserved height.
            val paddingTop = recyclerView.paddingTop
            val marginTop = (recyclerView.layoutParams as MarginLayoutParams).topMargin

            // A non-positive padding or margin means resetViewData has not applied its layout
            // yet. It is retried after the next layout, unless the activity reports hover state 1.
            if (paddingTop <= 0 || marginTop <= 0) {
                // 检查当前活动模式
                val clock = activity as? AlarmClock
                // A null activity, or one that is not AlarmClock, also skips the retry. Each retry
                // adds a new one-shot listener, which removes itself after its first layout pass.
                if (clock != null && 1 != clock.hoverState) {
                    // 注册布局监听，布局完成后重新计算视图数据
                    setupDialLayoutListener()
                }
            }
        }
    }

    /**
     * The edit list and the normal list are separate views, and onModeChanged switches which one
     * is visible.
     */
    override fun getEditRecyclerView(): COUIRecyclerView? {
        return viewBinding?.worldClockListEdit
    }

    override fun getRecyclerView(): COUIRecyclerView? {
        return viewBinding?.worldClockList
    }

    override fun getToolbar(): COUIToolbar? {
        return viewBinding?.worldClockToolbarInclude?.toolbar
    }

    override fun getRootLayout(): ConstraintLayout? {
        return viewBinding?.worldClockCl
    }

    override fun getAddCityButton(): COUIFloatingButton? {
        return viewBinding?.button
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?) {
        // The dial listener is registered right after the base inflation, so resetViewData runs on
        // the first layout pass.
        super.onCreateContentView(inflater, container)
        // 注册表盘布局监听器，布局完成后计算表盘与列表位置
        setupDialLayoutListener()
        viewBinding?.let { binding ->
            ViewCompat.setAccessibilityDelegate(binding.clickView, talkBackListener)
            setupToolbar(binding.coordinator, binding.worldClockToolbarInclude.toolbar,
                binding.worldClockToolbarInclude.appBarLayout,
                null, R.menu.action_menu_icon_all)
            // 设置弹窗dismiss监听器
            binding.worldClockToolbarInclude.toolbar.setPopupWindowOnDismissListener {
                // Closing the toolbar popup, for any reason, calls restoreEditMode.
                restoreEditMode()
            }
        }
    }

    override fun getTalkBackDescription(): String? {
        // The spoken text is the time view's TalkBack message followed directly by the message
        // view's text, with no separator. The result is null when the binding or the include is
        // missing.
        return viewBinding?.worldClockInclude?.let { include ->
            include.dialWordTimeTv.getTalkBackMsg() + include.dialWordMsgTv.text.toString()
        }
    }

    /**
     * 内容布局ID
     */
    override fun getLayoutResId(): Int {
        return R.layout.world_clock_view_layout
    }

    /**
     * 初始化表盘相关视图及控制器
     */
    override fun createClockTicker() {
        // dialSwitcher and shadowAnimator are created fresh on each call. shadowAnimator receives
        // dialSwitcher as its last argument, so the switcher has to exist first.
        super.createClockTicker()
        viewBinding?.setClickListener(this)
        dialSwitcher = DialViewController()
        shadowAnimator = DialScaleController()
        viewBinding?.worldClockInclude?.let { include ->
            include.dialWordTimeTv.setUiMode(layoutStyle)
            include.setClickListener(this)
            // viewBinding!! is only reached inside the include's let block, where the binding has
            // just been non-null.
            dialSwitcher.bindViews(
                include.cyroTiaRl,
                include.dialMsgTv,
                include.dialWordTimeTv,
                include.dialWordMsgTv,
                viewBinding!!.worldClockList
            )
            // Both message views get the 14sp dimension converted to pixels by getDimension.
            include.dialWordMsgTv.setTextSize(resources.getDimension(R.dimen.text_size_sp_14))
            include.dialMsgTv.setTextSize(resources.getDimension(R.dimen.text_size_sp_14))
            shadowAnimator.bindViews(include.cyroTiaBigTable, include.cyroTiaHour,
                include.cyroTiaMinute, include.cyroTiaSecond,
                include.cyroTiaBg, dialSwitcher)
            // clockTicker gets the second, hour and minute hands plus the time text view it
            // updates.
            clockTicker.bindViews(include.cyroTiaSecond, include.cyroTiaHour,
                include.cyroTiaMinute, include.dialWordTimeTv)
        }
    }

    /**
     * 初始化屏幕参数，必要时延迟进入悬浮状态
     */
    override fun onSetupHook() {
        // Must run before any hover state, since showHoverState and exitHoverState read
        // hoverMaxOffset and hoverTranslationY.
        initScreenParams()
        val clock = activity as? AlarmClock
        if (clock != null && 1 == clock.hoverState) {
            // A fixed 200 ms delay is used here, while onModeChanged uses HOVER_DELAY.
            viewBinding?.worldClockList?.postDelayed({ handleHover(true) }, 200L)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // The views are refreshed only after the base refresh has run.
        refreshViews()
    }

    /**
     * 处理悬浮状态变更
     */
    override fun handleHover(hover: Boolean) {
        // The base handler always runs, even when this override then returns early.
        super.handleHover(hover)
        if (viewBinding == null || dialSwitcher == null) {
            return
        }
        // A request for the current state does nothing, so onModeChanged and onResumeSafe can post
        // handleHover without checking first.
        if (isHovering == hover) return
        
        // 进行设备支持检查及 Activity 状态检查
        if (DeviceUtils.isDeviceSupported() && activity != null) {
            // If the activity is finishing, isHovering stays unchanged, so a later call with the
            // same value can still take effect.
            if (!requireActivity().isFinishing) {
                // The switcher changes its compact mode before the list and dial move.
                dialSwitcher?.setCompactMode(hover)

                if (hover) {
                    showHoverState()
                } else {
                    exitHoverState()
                }
                // Set after showHoverState or exitHoverState runs, because both read isHovering
                // and return early based on its old value.
                this.isHovering = hover
            }
        }
    }

    /**
     * 执行悬浮动画：表盘平移、列表上移、滚动置顶
     */
    private fun showHoverState() {
        viewBinding?.let { binding ->
            Logger.debug("WorldClockNormalFragment", "handleHover cyroTiaCl:${binding.worldClockInclude.cyroTiaCl.visibility} Y:${binding.worldClockInclude.cyroTiaCl.translationY}")
            // isHovering still holds the old value here, because handleHover only updates it
            // afterwards.
            if (this.isHovering) return
            val recyclerView = binding.worldClockList
            // A zero paddingTop means the hover layout is already applied or resetViewData has
            // not measured yet. In that case only lock scrolling and drop the header.
            if (recyclerView.paddingTop == 0) {
                // 如果已经处于悬浮状态，则不重复设置滚动位置
                scrollController?.setAutoSnapEnabled(false)
                scrollController?.setScrollEnabled(false)
                myCityAdapter?.clearHeader()
                myCityAdapter?.notifyDataSetChanged()
                // This early return skips the margin and translation animations. The dial stays
                // where it is, yet handleHover still sets isHovering to true, which later sends
                // exitHoverState down its short path.
                return
            }
            // 隐藏divider：清除列表的 padding
            recyclerView.setPadding(0, 0, 0, 0)
            // 通过增距补偿位置，确保防止切换过程中出现布局跳动
            val params = recyclerView.layoutParams as MarginLayoutParams
            // Example: baseTopPadding 200, topMargin 400, hoverMaxOffset 150 gives 750. The margin
            // first jumps to 600, taking over the 200 px of padding just removed so the first row
            // does not move, then animates to 750.
            animatedTopOffset = baseTopPadding + (params.topMargin + hoverMaxOffset)
            params.topMargin = baseTopPadding + params.topMargin
            recyclerView.layoutParams = params
            // The animation starts from the margin just written, which is animatedTopOffset minus
            // hoverMaxOffset. It has no listener, so nothing runs when it ends.
            animateTopMargin(recyclerView, animatedTopOffset - hoverMaxOffset, animatedTopOffset, null)
            scrollController?.setAutoSnapEnabled(false)
            // Scrolling and auto-snap stay off until exitHoverState or its animatorListener turns
            // them back on.
            scrollController?.setScrollEnabled(false)
            val containerCl = binding.worldClockInclude.cyroTiaCl
            // The dial always starts from 0, not from its current translationY. On screen type 1
            // it moves from 0 to 30 px over 200 ms.
            animateTranslationY(containerCl, 0f, hoverTranslationY.toFloat())
            // A null controller is treated as already at the top.
            val currentPosition = scrollController?.computeSnapPosition() ?: 0
            if (currentPosition != 0) {
                // smoothScrollToTop and the 200 ms animator both drive the list to offset 0, and
                // the animator calls scrollToOffset on each frame. Starting from 240, only the
                // frame whose value is 0 clears the header.
                scrollController?.smoothScrollToTop()
                // 先走一段滚动动画，再更新header
                ValueAnimator.ofInt(currentPosition, 0)
                    .setDuration(200)
                    .apply {
                        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(animation: ValueAnimator) {
                                animation?.let { anim ->
                                    val value = anim.animatedValue
                                    // ofInt produces Int values, and any other value type is
                                    // skipped.
                                    if (value != null && value is Int) {
                                        scrollController?.scrollToOffset(value)
                                        // 滚动到顶部时更新header
                                        if (value == 0) {
                                            myCityAdapter?.clearHeader()
                                            myCityAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        })
                        start()
                    }
            }
            // 滚动位置已在顶部时，直接更新header
            if (scrollController?.computeSnapPosition() == 0) {
                myCityAdapter?.clearHeader()
                myCityAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 恢复正常状态：表盘移回原位，列表恢复 padding 与上边距
     */
    private fun exitHoverState() {
        viewBinding?.let { binding ->
            // 如果当前容器未平移或不在悬浮状态，只需恢复滚动状态即可
            if (binding.worldClockInclude.cyroTiaCl.translationY == 0f || !isHovering) {
                // This path also covers a hover entered through the early return in
                // showHoverState, where the dial's translation was never changed.
                scrollController?.setScrollEnabled(true)
                scrollController?.setAutoSnapEnabled(true)
                return
            }
            // 先将列表滚动到第一项
            binding.worldClockList.scrollToPosition(0)
            // 将容器动画移回原位
            val rlContainer = binding.worldClockInclude.cyroTiaCl
            // The dial moves from wherever it is now back to 0 over 200 ms.
            animateTranslationY(rlContainer, rlContainer.translationY, 0f)
            // 恢复divider：重新设置paddingTop
            binding.worldClockList.setPadding(0, baseTopPadding, 0, 0)
            // 将List从悬浮状态恢复，先叠加恢复
            val newMargin = animatedTopOffset + (- baseTopPadding)
            val params = binding.worldClockList.layoutParams as MarginLayoutParams
            params.topMargin = newMargin
            binding.worldClockList.layoutParams = params
            // 补偿表盘显示出来占用的高度
            animateTopMargin(binding.worldClockList,
                animatedTopOffset + (- baseTopPadding),
                animatedTopOffset + (- baseTopPadding) - hoverMaxOffset,
                animatorListener)
            // The restored paddingTop pushes content down by baseTopPadding, so scroll back by the
            // same amount to keep the rows where they were.
            binding.worldClockList.scrollBy(0, - baseTopPadding)
        }
    }

    /**
     * 设置表盘布局监听
     * 当表盘布局完成后，计算并同步表盘高度
     */
    private fun setupDialLayoutListener() {
        // 先使用 40sp 字号
        setDialTextSize(true)

        // isNightMode holds the theme as it was when the listener was registered, and that value
        // decides whether the night dial is switched on after layout.
        val context = hostContext
         isNightMode = ThemeUtils.isNightMode(context)

        // 通过布局树监听确保表盘布局完成后再计算位置
        viewBinding?.worldClockInclude?.cyroTiaCl?.let { dialContainer ->
            dialContainer.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 移除监听器避免多次触发
                    dialContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // 重新计算表盘与列表的尺寸和位置
                    resetViewData(ThemeUtils.isNightMode(hostContext))
                    // This uses the theme captured at registration, which can differ from the
                    // value read for resetViewData just above. Day mode is not pushed from here;
                    // onResumeSafe does that.
                    if (isNightMode) {
                        // 如果初始为夜间模式，启用夜间模式表盘
                        dialSwitcher?.setNightMode(true)
                    }
                }
                })
        }

    }

    /**
     * 设置表盘文字大小
     * @param enlarged true为 40sp，false为 48sp
     */
    private fun setDialTextSize(enlarged: Boolean) {
        // If the time view is missing nothing happens; otherwise the dimension is passed to
        // updateTextSize in pixels.
        viewBinding?.worldClockInclude?.dialWordTimeTv?.let { textView ->
            val dimenRes = if (enlarged) {
                R.dimen.text_size_sp_40  // 40sp
            } else {
                R.dimen.text_size_sp_48  // 48sp
            }
            textView.updateTextSize(textView.resources.getDimension(dimenRes))
        }
    }

    /**
     * 动画化更新List的topMargin
     */
    fun animateTopMargin(recyclerView: COUIRecyclerView, fromMargin: Int, toMargin: Int, listener: android.animation.Animator.AnimatorListener?) {
        // The same params object is changed on every frame and assigned back to layoutParams to
        // request a new layout. A run from 600 to 750 steps the margin through the integers in
        // between over 200 ms. Any listener is added before start, so it receives this animation's
        // end or cancel.
        val params = recyclerView.layoutParams as MarginLayoutParams
        ValueAnimator.ofInt(fromMargin, toMargin).apply {
            duration = 200
            addUpdateListener { animator: ValueAnimator ->
                params.topMargin = animator.animatedValue as Int
                recyclerView.layoutParams = params
            }
            listener?.let { addListener(it) }
            start()
        }
    }

    /**
     * Unlike animateTopMargin, this takes no listener and sets translationY directly on each
     * frame, which needs no new layout.
     */
    fun animateTranslationY(view: androidx.constraintlayout.widget.ConstraintLayout, from: Float, to: Float) {
        ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener { animator: ValueAnimator ->
                view.translationY = animator.animatedValue as Float
            }
            start()
        }
    }

    /**
     * 测量表盘分隔线底部相对于根布局内容区域顶部的距离
     */
    private fun measureDividerOffset(): Int {
        // Window coordinates are used, so the root's own position in the window is not subtracted,
        // only its paddingTop. A divider at y 180 with height 2, under a root paddingTop of 40,
        // gives 142.
        viewBinding?.worldClockInclude?.worldClockDivider?.let { divider ->
            val location = IntArray(2)
            divider.getLocationInWindow(location)
            val dividerBottom = location[1] + divider.height
            return dividerBottom - viewBinding!!.worldClockCl.paddingTop
        }
        // The result is 0 when the binding, include or divider is missing, and resetViewData
        // treats 0 as not yet measured.
        return 0
    }

    /**
     * 根据日/夜间模式重新计算表盘与列表的尺寸和位置。
     */
    fun resetViewData(isNightMode: Boolean) {
        // 确保 Fragment 已附加并且有有效的 Context
        if (!isAdded() || context == null) {
            // After the log the method returns, and every layout value stays as it was.
            Logger.error(TAG, "resetViewData() isAdded is false or context is null")
            return
        }

        var scaleFactor = 1.0f

        // 夜间模式下缩小表盘
        if (isNightMode) {
            // In night mode the dial, the reserved list area and the collapsed dial height are all
            // scaled by 0.8; in day mode by 1.0.
            scaleFactor = 0.8f
        }

        // 在表盘容器布局后应用缩放
        viewBinding?.worldClockInclude?.let { include ->
            include.cyroTiaCl.post {
                // The scale is posted to the container's queue, so it takes effect after this
                // method has already sized the list.
                applyNightScale(include, scaleFactor)
            }
        }

        // 获取原始表盘高度（未缩放）
        if (cachedDialHeight == 0) {
            // The offset is measured once and unscaled, and a result of 0 is retried on the next
            // call. A positive value is reused in both modes, because the scale factor is applied
            // afterwards; 500 becomes 400 at night.
            cachedDialHeight = measureDividerOffset()
        }
        val dialCollapsedHeight = (cachedDialHeight * scaleFactor).toInt()

        // The 360dp size in pixels times the scale stays a Float until the sums below truncate it.
        val alarmListPaddingTop =
            resources.getDimensionPixelSize(R.dimen.layout_dp_360) * scaleFactor
        val bottomPadding =
            resources.getDimensionPixelSize(R.dimen.layout_dp_52)
        val dialContainerPaddingTop = (viewBinding?.worldClockInclude?.cyroTiaCl?.paddingTop ?: 0)
        viewBinding?.clickView?.let { view ->
            // 设置点击区域高度
            val clickParams = view.layoutParams as MarginLayoutParams
            // With 1080 px reserved, 60 px of container padding and 156 px of bottom padding, the
            // click area becomes 984 px tall. This height is set even when the branch below is
            // skipped.
            clickParams.height = (alarmListPaddingTop + dialContainerPaddingTop - bottomPadding).toInt()
            view.layoutParams = clickParams
        }

        // 列表顶部为表盘区域预留的 padding
        val dividerRestoreHeight = (alarmListPaddingTop + dialContainerPaddingTop - dialCollapsedHeight).toInt()

        // A zero dial height means the divider has not been laid out yet. Nothing is applied, and
        // lastHeight and baseTopPadding keep their previous values.
        if (dialCollapsedHeight > 0 && dividerRestoreHeight > 0) {
            // With 1080 reserved, 60 of container padding and a dial height of 400, the list gets
            // a topMargin of 400 and a paddingTop of 740.
            viewBinding?.worldClockList?.let { recyclerView ->

                val params = recyclerView.layoutParams as MarginLayoutParams
                params.topMargin = dialCollapsedHeight
                recyclerView.layoutParams = params
                // 为表盘区域预留 padding
                recyclerView.setPadding(0, dividerRestoreHeight, 0, 0)
                // 使用scrollBy实现相对位置不变，增量为负数，确保恢复高度时滚动到原位
                recyclerView.scrollBy(0, -dividerRestoreHeight)
                // 记录基础值 - 列表上边距
                lastHeight = dialCollapsedHeight
                // 记录基础值 - 列表顶部 padding
                baseTopPadding = dividerRestoreHeight
                // 绑定时钟视图
                bindClockViews(
                    alarmListPaddingTop.toInt(),
                    dividerRestoreHeight,
                    bottomPadding,
                    isNightMode
                )
                // Once layout values exist, the time text switches to the 48sp size;
                // setupDialLayoutListener had set 40sp before measuring.
                setDialTextSize(false)
                // applyMarginOffset runs only on the first reset that reaches this branch in this
                // fragment instance.
                if (!hasResetViewData) {
                    viewBinding?.worldClockInclude?.dialWordTimeTv?.applyMarginOffset()
                }
                // 刷新列表，应用新的padding
                myCityAdapter?.notifyDataSetChanged()
                // 标记已执行过重置
                hasResetViewData = true
            }
        }
    }

    private fun applyNightScale(include: WorldCyroTiaBinding, scaleFactor: Float) {
        // When shadowAnimator is null, the scale is simply not applied.
        shadowAnimator?.applyScaleNow(include.cyroTiaCl, scaleFactor)
    }

    /**
     * 配置列表适配器
     */
    override fun configureAdapter() {
        myCityAdapter?.apply {
            setHeightFill(true)
            setShowOffset(true)
            // The drop setting is read from shouldDisableDrop each time the adapter is configured.
            setDropDisabled(shouldDisableDrop())
        }
    }

    override fun onDeleteClicked() {
        super.onDeleteClicked()
        // The click area is removed from accessibility when editing is requested, and made
        // available again after a delete or a cancel.
        viewBinding?.clickView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    override fun onEditRequested() {
        super.onEditRequested()
        viewBinding?.clickView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    override fun onEditCancelled() {
        super.onEditCancelled()
        viewBinding?.clickView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    /**
     * The three sizes are passed as a Triple in the order reserved height, list padding, bottom
     * padding.
     */
    fun bindClockViews(alarmListPaddingTop: Int, dividerRestoreHeight: Int, bottomPadding: Int, isNightMode: Boolean
    ) {
        if (scrollController == null) {
            // The controller is created on the first reset that reaches binding and reused after
            // that; without a context it is not created.
            context?.let { scrollController = DialScrollController(it) }
        }

        // 绑定表盘、列表等视图到滚动控制器
        viewBinding?.let { binding ->
            scrollController.bind(
                viewBinding?.worldClockInclude,
                null,
                dialSwitcher,
                Triple(alarmListPaddingTop, dividerRestoreHeight, bottomPadding),
                binding.worldClockCl,
                binding.worldClockList,
                binding.clickView,
                binding.floatingDivider,
                isNightMode
            )
        }
    }

    /**
     * 返回当前是否处于悬浮状态
     */
    override fun isSelectModeLocked(): Boolean {
        // Select mode counts as locked exactly while the hover flag set by handleHover is true.
        return isHovering
    }

    override fun canEditWhileLocked(): Boolean {
        // Editing is allowed even while hover locks select mode.
        return true
    }

    companion object {
        private const val TAG = "WorldClockNormalFragment"
        /**
         * Hover offsets start at minus this unit until initScreenParams sets them, for example to
         * 300 or 150 for the margin step.
         */
        private const val HOVER_OFFSET_UNIT = 100
    }
}
