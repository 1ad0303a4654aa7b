/*
 * Switches the clock screen between an analog dial (cyroTiaView with dialMsgView) and a text dial
 * (dialWordTimeView with dialWordMsgView), and stores the choice as a boolean preference.
 * bindViews takes the views and applies the saved mode. toggleTextModel then starts three
 * animations together: a fade on the word time, a scale and fade on the dial, and a slide of one
 * message view onto the other's place. Only after starting them does it flip and save textModel,
 * so every animation reads the mode from before the toggle. When ChannelProvider reports
 * isAosOrSimple, animation is skipped and applyTextMode sets visibility directly.
 */
package app.alarm.dial

import alarm.util.AlarmActionDispatcher
import alarm.util.AppStateUtils
import alarm.util.ChannelProvider
import alarm.util.DeviceUtils
import alarm.util.DeviceUtils.LayoutStyle
import alarm.util.PrefUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.RecyclerView
import anim.SmoothInterpolator
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.globalclock.view.ScrollGridLayoutManager
import com.oplus.alarmclock.globalclock.view.ScrollLinearLayoutManager

/**
 * 表盘与文字模式切换器
 */
class DialViewSwitcher {
    companion object {
        /**
         * The preference file and key that hold textModel; a missing value reads as false, which
         * means dial mode.
         */
        private const val FILE_NAME = "alarm_dial_clock"
        private const val TEXT_MODE_KEY = "is_text_model"
        /**
         * 180 ms, used by fadeIn and scaleFade, whose non-positive or non-entering case also uses
         * it as the start delay.
         */
        private const val ANIMATION_DURATION = 180L
    }

    /** 是否放大 */
    private var enlarged = false
    /** 夜间模式：表盘容器缩小到 0.8 */
    private var nightMode = false
    /** 当前是否是文字模式 true 为文字模式*/
    private var textModel = false
    /** 滚动是否可用 */
    private var scrollEnabled = true
    /** 折叠模式 */
    private var compactMode = false
    /** 是否正在切换动画中 */
    private var switching = false
    private var cyroTiaView: View? = null
    private var dialMsgView: View? = null
    private var dialWordTimeView: View? = null
    private var dialWordMsgView: View? = null
    /**
     * Vertical scrolling on this list is turned off by toggleTextModel and turned on again by
     * SwapEndListener when the slide ends.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Forces text-dial visibility without changing textModel or the stored preference.
     */
    fun showWordDial() {
        if (ChannelProvider.getInstance().isAosOrSimple) return
        cyroTiaView?.visibility = View.INVISIBLE
        dialMsgView?.visibility = View.INVISIBLE
        dialWordTimeView?.visibility = View.VISIBLE
        dialWordMsgView?.visibility = View.VISIBLE
    }

    /**
     * Reads the preference again, so a value saved by another path is picked up before visibility
     * is applied.
     */
    fun refreshDialVisibility() {
        if (ChannelProvider.getInstance().isAosOrSimple) return
        textModel = PrefUtils.getBooleanPref(AlarmClockApplication.getInstance(),
            FILE_NAME, TEXT_MODE_KEY, false)
        if (textModel) {
            cyroTiaView?.visibility = View.INVISIBLE
            dialMsgView?.visibility = View.INVISIBLE
            dialWordTimeView?.visibility = View.VISIBLE
            dialWordMsgView?.visibility = View.VISIBLE
        } else {
            cyroTiaView?.visibility = View.VISIBLE
            dialMsgView?.visibility = View.VISIBLE
            dialWordTimeView?.visibility = View.INVISIBLE
            dialWordMsgView?.visibility = View.INVISIBLE
        }
    }

    /** 屏幕宽度的一半 */
    fun getHalfWidth(anchor: View): Pair<Int, Int> {
        // Returns (0, 0) when the view has no resources; otherwise, for example, a 1080 px wide
        // screen gives (540, 0). The second value is always 0.
        val metrics = anchor.resources?.displayMetrics ?: return Pair(0, 0)
        return Pair(metrics.widthPixels / 2, 0)
    }

    /** 计算两个视图在屏幕上的位置差 */
    fun computeOffset(
        anchor: View,
        target: View,
        isFirstShown: Boolean,
        layoutStyle: LayoutStyle
    ): Pair<Float, Float> {
        val anchorLoc = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val targetLoc = IntArray(2).also { target.getLocationOnScreen(it) }
        // Offsets are anchor minus target. For example, an anchor at y=600 and a target at y=400
        // give transY=200, which becomes about 227 with a scaled layout, 250 when enlarged or in
        // night mode, and 164 for the scaled first-shown case.
        val transX = (anchorLoc[0] - targetLoc[0]).toFloat()
        val transY = (anchorLoc[1] - targetLoc[1]).toFloat()
        return when {
            // The branches are tried in order and the first match wins, so a scaled layout ignores
            // enlarged and nightMode, and enlarged takes precedence over nightMode.
            AppStateUtils.isScaledLayout(layoutStyle) ->
                Pair(transX, transY / 0.88f)
            enlarged -> Pair(transX, transY * 1.25f)
            // At night the dial container is scaled to 0.8, so screen offsets shrink by that much.
            nightMode -> Pair(transX, transY / 0.8f)
            // isFirstShown comes from animateSwap's isPositive, which toggleTextModel sets to
            // cityCount == 0.
            anchor.context != null && DeviceUtils.isScaledDevice(anchor.context!!)
                && !DeviceUtils.isScaleExempt() && isFirstShown ->
                Pair(transX, transY * 0.82f)
            else -> Pair(transX, transY)
        }
    }

    /**
     * Reflects textModel, which toggleTextModel flips as soon as the animations start, not when
     * they end.
     */
    val isTextModel: Boolean
        get() = textModel

    /** 重置alpha */
    fun resetAlpha() {
        // Called at the start of a toggle, so alpha left by an earlier fade does not carry into
        // the new animations.
        cyroTiaView?.alpha = 1f
        dialMsgView?.alpha = 1f
        dialWordTimeView?.alpha = 1f
        dialWordMsgView?.alpha = 1f
    }

    fun bindViews(cyroTiaRl: View, dialMsgTv: View,
        dialWordTimeTv: View, dialWordMsgTv: View, rv: RecyclerView) {
        cyroTiaView = cyroTiaRl
        dialMsgView = dialMsgTv
        dialWordTimeView = dialWordTimeTv
        dialWordMsgView = dialWordMsgTv
        recyclerView = rv
        // The preference is read before the channel check, so the isAosOrSimple path also applies
        // the saved mode.
        textModel = PrefUtils.getBooleanPref(AlarmClockApplication.getInstance(),
            FILE_NAME, TEXT_MODE_KEY, false)
        if (ChannelProvider.getInstance().isAosOrSimple) {
            // With false, the mode is not flipped; setViewShown only sets visibility, and alpha 1
            // on the shown views.
            applyTextMode(isExecuteRevert = false)
            return
        }
        if ( textModel ) {
            cyroTiaRl.visibility = View.INVISIBLE
            dialMsgTv.visibility = View.INVISIBLE
            dialWordTimeTv.visibility = View.VISIBLE
            dialWordMsgTv.visibility = View.VISIBLE
        } else {
            cyroTiaRl.visibility = View.VISIBLE
            dialMsgTv.visibility = View.VISIBLE
            dialWordTimeTv.visibility = View.INVISIBLE
            dialWordMsgTv.visibility = View.INVISIBLE
        }
    }

    fun release(){
        // Running animations are cleared before the references are dropped.
        cyroTiaView?.clearAnimation()
        dialMsgView?.clearAnimation()
        dialWordTimeView?.clearAnimation()
        dialWordMsgView?.clearAnimation()
        recyclerView?.clearAnimation()
        cyroTiaView = null
        dialMsgView = null
        dialWordTimeView = null
        dialWordMsgView = null
        recyclerView = null
    }

    /** 设置marginEnd */
    fun setViewMargin(target: View, useZeroMargin: Boolean) {
        target.apply {
            visibility = View.VISIBLE
            // For example, a 1080 px screen gives a marginEnd of 540, unless useZeroMargin or
            // compactMode forces 0.
            val x = getHalfWidth(this).first
            val margin = if (useZeroMargin || compactMode) 0 else x
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginEnd = margin
                layoutParams = this
            }
        }
    }

    /** 折叠模式*/
    fun setCompactMode(collapsed: Boolean) {
        // Aos文字模式,简单模式不需要
        if (ChannelProvider.getInstance().isAosOrSimple) {
            return
        }
        // compactMode is read only by setViewMargin, where it forces a margin of 0.
        compactMode = collapsed
    }

    /** 强设滚动*/
    fun setScrollEnabled(enabled: Boolean) {
        // Aos文字模式,简单模式不需要
        if (ChannelProvider.getInstance().isAosOrSimple) {
            return
        }
        // Only the flag changes here, with no animation, so a later updateScrollState with the
        // same value does nothing.
        if (enabled == scrollEnabled) return
        scrollEnabled = enabled
    }

    /**
     * Unlike setScrollEnabled, there is no channel check and no equality guard.
     */
    fun forceScrollEnabled(enabled: Boolean){
        scrollEnabled = enabled
    }

    /**
     * Only the two Scroll layout managers can be toggled; any other layout manager is left as it
     * is.
     */
    private fun setRecyclerScrollable(scrollable: Boolean) {
        val linearManager = recyclerView?.layoutManager
        if (linearManager is ScrollLinearLayoutManager) {
            linearManager.setCanScrollVertically(scrollable)
        }
        val gridManager = recyclerView?.layoutManager
        if (gridManager is ScrollGridLayoutManager) {
            gridManager.setCanScrollVertically(scrollable)
        }
    }

    /**
     * Showing a view also resets its alpha to 1, so a view that was faded out becomes visible;
     * hiding leaves alpha unchanged.
     */
    fun setViewShown(target: View?, visible: Boolean) {
        target?.let {
            if (visible) {
                it.visibility = View.VISIBLE
                it.alpha = 1f
            } else {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /** 渐显动画 */
    fun fadeIn(target: View, positive: Boolean) {
        val duration = ANIMATION_DURATION
        val set = AlphaAnimation(0f, 1f).apply {
            setDuration(duration) // 180
            // When positive, the view fades in at once and starts with zero margin. Otherwise it
            // waits 180 ms and takes a margin of half the screen width.
            startOffset = if (positive) 0 else duration // 0:180
            interpolator = SmoothInterpolator()
            fillAfter = true
            isFillEnabled = true
            setAnimationListener(object : EmptyAnimationListener() {
                override fun onAnimationStart(animation: Animation) {
                    setViewMargin(target, positive)
                }
            })
        }
        target.startAnimation(set)
    }

    /**
     * 表盘交互切换
     */
    fun animateDialSwitch(target: View?) {
        target?.let {
            // When textModel is true at call time, the dial fades from 0 to 1 and scales from 0.9
            // to 1 after 183 ms for 317 ms, ending at 500 ms to match the swap slide, and is then
            // made visible. Otherwise it fades out and shrinks over 250 ms and is then made
            // invisible.
            val hidingToWord = textModel
            val fromAlpha = if (hidingToWord) 0f else 1f
            val toAlpha = if (hidingToWord) 1f else 0f
            val alpha = AlphaAnimation(fromAlpha, toAlpha).apply {
                startOffset = if (hidingToWord) 183 else 0
                duration = if (hidingToWord) 317 else 250
                interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
            }
            val fromScale = if (hidingToWord) 0.9f else 1f
            val toScale = if (hidingToWord) 1f else 0.9f
            val scale = ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                startOffset = if (hidingToWord) 183 else 0
                duration = if (hidingToWord) 317 else 250
                val curveX1 = if (hidingToWord) 0f else 0.3f
                val curveX2 = if (hidingToWord) 0.1f else 1f
                interpolator = PathInterpolator(curveX1, 0f, curveX2, 1f)
            }
            // With false, each child keeps its own interpolator, so alpha and scale follow
            // different curves.
            val set = AnimationSet(false).apply {
                addAnimation(alpha)
                addAnimation(scale)
                setAnimationListener(ShowEndListener(it, hidingToWord))
            }
            it.startAnimation(set)
        }
    }

    /**
     * 平移动画
     */
    fun slideDial(target: View, enter: Boolean) {
        val x = getHalfWidth(target).first
        // The translation is half of the half width, so a 1080 px screen moves the view 270 px.
        // The direction is mirrored in RTL, and entering moves toward the end edge.
        val offset = if (enter) x.toFloat() else -x.toFloat()
        val positive = if (AlarmActionDispatcher.isRtl()) -offset else offset
        val slide = TranslateAnimation(0f, positive/2, 0f, 0f).apply {
            duration = 400
            isFillEnabled = true
            fillAfter = true
            interpolator = SmoothInterpolator()
            // fillAfter holds the shifted position until SlideEndListener clears it and applies
            // the margin.
            setAnimationListener(SlideEndListener(target, this@DialViewSwitcher, enter))
        }
        target.startAnimation(slide)
    }

    fun toggleTextModel(cityCount: Int, uiMode: LayoutStyle) {
        if (ChannelProvider.getInstance().isAosOrSimple) {
            applyTextMode(true)
            return
        }
        // A second toggle is ignored until SwapEndListener clears switching at the end of the
        // slide.
        if (switching) return
        switching = true

        setRecyclerScrollable(false)

        resetAlpha()
        // The three animations are started while textModel still holds the old mode, because each
        // one chooses its direction from it.
        fadeWordView(dialWordTimeView)
        animateDialSwitch(cyroTiaView)
        animateSwap(dialMsgView, dialWordMsgView, 0 == cityCount, uiMode)
        // Flipped and saved right after the animations start, so isTextModel already reports the
        // new mode while they run.
        textModel = !textModel
        PrefUtils.saveBoolean(AlarmClockApplication.getInstance(),
            FILE_NAME, TEXT_MODE_KEY, textModel)
    }

    /** 滚动动画 */
    fun updateScrollState(dial: View, rv: View, enabled: Boolean) {
        // The equality guard means a repeated call with the same value starts no animation.
        if (enabled == scrollEnabled) return
        scrollEnabled = enabled
        scaleFade(rv, enabled)
        fadeIn(dial, enabled)
    }

    /**
     * 文字表盘交互切换
     */
    fun fadeWordView(target: View?) {
        target?.let {
            // When textModel is true, the word time fades from 1 to 0 at once over 250 ms and is
            // then hidden. Otherwise it fades in after 183 ms for 317 ms, the reverse of
            // animateDialSwitch's timing.
            val entering = textModel
            val fromAlpha = if (entering) 1f else 0f
            val toAlpha = if (entering) 0f else 1f
            val alpha = AlphaAnimation(fromAlpha, toAlpha).apply {
                startOffset = if (entering) 0 else 183
                duration = if (entering) 250 else 317
                interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
                setAnimationListener(HideEndListener(it, entering))
            }
            it.startAnimation(alpha)
        }
    }

    fun scaleFade(recyclerView: View, entering: Boolean) {
        // When entering, alpha goes from 1 to 0 at once while scale shrinks from 1 to 0.85.
        // Otherwise alpha goes from 0 to 1 after a 180 ms delay, while scale grows back with no
        // delay.
        val fromAlpha = if (entering) 1f else 0f
        val toAlpha = if (!entering) 1f else 0f
        val alpha = AlphaAnimation(fromAlpha, toAlpha).apply {
            setDuration(ANIMATION_DURATION)
            startOffset = if (entering) 0 else ANIMATION_DURATION
            interpolator = SmoothInterpolator()
            fillAfter = true
            isFillEnabled = true
        }
        val fromScale = if (entering) 1f else 0.85f
        val toScale = if (entering) 0.85f else 1f
        val scale = ScaleAnimation(fromScale, toScale, fromScale, toScale,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            setDuration(ANIMATION_DURATION)
            interpolator = SmoothInterpolator()
        }
        val set = AnimationSet(false).apply {
            addAnimation(alpha)
            addAnimation(scale)
        }
        recyclerView.startAnimation(set)
    }

    fun animateSwap(fromView: View?, toView: View?, isPositive: Boolean, uiMode: LayoutStyle) {
        if (fromView == null || toView == null) return
        val isInMsgMode = textModel
        // computeOffset returns fromView's position minus toView's.
        val (transX, transY) = computeOffset(fromView, toView, isPositive, uiMode)

        val xMove = if (isInMsgMode) transX else -transX
        val yMove = if (isInMsgMode) transY else -transY

        // In text mode, toView moves by +offset onto fromView's place; in dial mode, fromView
        // moves by -offset onto toView's place.
        val animatingView = if (isInMsgMode) toView else fromView
        val slide = TranslateAnimation(0f, xMove, 0f, yMove).apply {
            // 500 ms, the same end time as the dial and word fades (183 + 317).
            duration = 500
            isFillEnabled = true
            fillBefore = true
            interpolator = SmoothInterpolator()
            setAnimationListener(
                SwapEndListener(animatingView, isInMsgMode, toView, fromView, this@DialViewSwitcher)
            )
        }

        animatingView.startAnimation(slide)
    }

    /**
     * With true, this flips and saves textModel like toggleTextModel does, but without any
     * animation or switching guard.
     */
    fun applyTextMode(isExecuteRevert : Boolean) {
        if (isExecuteRevert) {
            textModel = !textModel
            PrefUtils.saveBoolean(AlarmClockApplication.getInstance(),
                FILE_NAME, TEXT_MODE_KEY, textModel)
        }
        if ( textModel ){
            setViewShown(cyroTiaView, false)
            setViewShown(dialMsgView, false)
            setViewShown(dialWordTimeView, true)
            setViewShown(dialWordMsgView, true)
        } else {
            setViewShown(cyroTiaView, true)
            setViewShown(dialMsgView, true)
            setViewShown(dialWordTimeView, false)
            setViewShown(dialWordMsgView, false)
        }
    }

    fun setNightMode(enabled: Boolean) {
        nightMode = enabled
    }

    /** 设置放大 */
    fun setEnlarged(enabled: Boolean) {
        enlarged = enabled
        // Both message views scale to 1.2, while computeOffset multiplies the vertical offset by
        // 1.25 whenever enlarged is set.
        val scale = if (enabled) 1.2f else 1.0f
        dialMsgView?.scaleX = scale
        dialMsgView?.scaleY = scale
        dialWordMsgView?.scaleX = scale
        dialWordMsgView?.scaleY = scale
    }

    /** 显隐监听器 */
    private class ShowEndListener(
        private val view: View,
        private val visible: Boolean
    ) : EmptyAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            // Sets visibility to match the given flag.
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /** 隐藏监听器 */
    private class HideEndListener(
        private val view: View,
        private val visible: Boolean
    ) : EmptyAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            // The flag is inverted here: true hides the view, false shows it.
            view.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        }
    }

    /** 切换监听器 */
    private class SwapEndListener(
        private val view: View,
        private val visible: Boolean,
        private val toView: View,
        private val fromView: View,
        private val switcher: DialViewSwitcher
    ) : EmptyAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            // visible holds textModel as read at slide start. True shows fromView and hides
            // toView, false does the reverse. Re-enabling scrolling and clearing switching happen
            // only here, which ends the guard in toggleTextModel.
            view.clearAnimation()
            if (visible) {
                toView.visibility = View.INVISIBLE
                fromView.visibility = View.VISIBLE
            } else {
                toView.visibility = View.VISIBLE
                fromView.visibility = View.INVISIBLE
            }
            switcher.setRecyclerScrollable(true)
            switcher.switching = false
        }
    }

    /** 拉动监听器 */
    private class SlideEndListener(
        private val view: View,
        private val switcher: DialViewSwitcher,
        private val visible: Boolean
    ) : EmptyAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            // The translation is cleared and then replaced by a margin: enter gives zero margin,
            // otherwise half the screen width.
            view.clearAnimation()
            switcher.setViewMargin(view, visible)
        }
    }
}
