/*
 * Drives a collapsing dial header from the scroll position of a city list. Each scroll change
 * becomes a pixel offset, taken from the window top of the first visible list child, and then a
 * fraction of itemHeight clamped to 0..1. That fraction shrinks and fades the dial layout, moves
 * the time view's top margin and text sizes, slides the message view up, and shows a divider only
 * once the dial is fully collapsed. When scrolling goes idle partway through the collapse, a 400
 * ms animator scrolls the list the rest of the way open or closed. bind must run first, because it
 * sets the lateinit views and the dimensions every other method reads.
 */
package app.clock.ui

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.RelativeLayout
import android.content.Context
import android.os.SystemClock
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.RecyclerView
import app.alarm.dial.DialViewSwitcher
import com.oplus.alarmclock.R.dimen as DimenRes
import app.worldclock.citylist.CityListAdapter
import com.oplus.alarmclock.databinding.WorldCyroTiaBinding
import com.oplus.alarmclock.databinding.WorldCyroTiaMidBinding
import com.oplus.alarmclock.view.NestedScrollableHost
import com.oplus.alarmclock.view.dial.AlarmCyroTiaMsgTextView
import com.oplus.alarmclock.view.dial.AlarmCyroTiaTextView
import kotlin.math.abs

internal class DialScrollController(private val context: Context) {
    /**
     * Pixels already scrolled by the running snap animation, so each frame scrolls only the
     * difference from the previous frame.
     */
    private var animatedScroll = 0
    /**
     * Signed total scroll of one snap animation: positive moves the content up toward collapse,
     * negative moves it back toward expanded.
     */
    private var animTarget = 0
    private var autoSnapEnabled = true
    private var bigTextDelta = 0f
    private var bigTextSize = 0f
    private var childTop = 0
    private lateinit var clickView: View
    /**
     * Last fraction applied to the views, 0 for fully expanded and 1 for fully collapsed; equal
     * fractions are skipped to avoid redundant view work.
     */
    private var currentFraction = 0f
    private lateinit var cyroTiaLayout: RelativeLayout
    private lateinit var dialMsgView: AlarmCyroTiaMsgTextView
    private lateinit var dialTimeView: AlarmCyroTiaTextView
    private lateinit var dialWordMsgView: AlarmCyroTiaMsgTextView
    private lateinit var divider: View
    private var floatDivider: View? = null
    private var itemHeight = 0
    private var manager: DialViewSwitcher? = null
    /**
     * Vertical gap between the two message views, measured once; 0 means not yet measured, so a
     * later bind tries again.
     */
    private var msgOffset = 0
    private var paddingOffset = 0
    private lateinit var recyclerView: RecyclerView
    private var scaleRange = 0f
    private var scrollEnabled = true
    /**
     * Upper clamp for the snap position computed from the first visible child.
     */
    private var scrollableHeight = 0
    /**
     * Direction of the most recent scroll step, true when dy was negative.
     */
    private var scrollingUp = false
    private var smallTextDelta = 0f
    private var smallTextSize = 0f
    private var snapRange = 0f
    private var startOffset = 0f
    private var targetTopMargin = 0
    private var useFloatDivider = false
    private val animatorLazy = lazy { createAnimator() }
    private val scrollListenerLazy = lazy { createScrollListener() }

    init {
        context.resources.run {
            paddingOffset = getDimensionPixelSize(DimenRes.layout_dp_12)
            bigTextSize = getDimension(DimenRes.text_size_sp_48)
            // At fraction 1 the big text reaches the text_size_sp_40 size and the small text the
            // text_size_sp_18 size, shrinking linearly in between.
            bigTextDelta =
                bigTextSize - getDimension(DimenRes.text_size_sp_40)
            smallTextSize = getDimension(DimenRes.text_size_sp_20)
            smallTextDelta =
                smallTextSize - getDimension(DimenRes.text_size_sp_18)
        }
    }

    /**
     * Only refreshes the dial views for offset 0 (expanded); the list itself is not moved.
     */
    fun resetScrollToTop() = scrollToOffset(0)

    private fun setViewAlpha(view: View?, alpha: Float) {
        if (view != null) {
            view.alpha = alpha
            // A fully faded view keeps its layout space but stops drawing.
            view.visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
        }
    }

    fun setAutoSnapEnabled(enabled: Boolean) {
        autoSnapEnabled = enabled
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Enabling hides the floating divider outright; disabling recomputes the divider from the
     * current fraction.
     */
    fun updateFloatDivider(enabled: Boolean) = if (enabled) {
        setViewAlpha(floatDivider, 0f)
    } else {
        updateDivider(currentFraction)
    }

    private fun attachListeners() {
        val rv = recyclerView
        // The scroll listener handles snapping and direction, while the scroll-change listener
        // updates the views on every pixel; setOnScrollChangeListener replaces any earlier
        // listener.
        rv.addOnScrollListener(getScrollListener())
        rv.setOnScrollChangeListener { _, _, _, _, _ ->
            updateFromScroll()
        }
    }

    // Sends a cancel event so the list drops any touch gesture in progress.
    private fun cancelTouch() {
        val now = SystemClock.uptimeMillis()
        // The obtained event is recycled right after dispatch.
        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)

        recyclerView.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    private fun updateClickViewVisibility() {
        // The dial counts as tappable only at fraction exactly 0; the visibility checks avoid
        // rewriting an unchanged value.
        if (currentFraction > 0f) {
            // The click target is shown only while the dial is fully expanded.
            if (clickView.visibility != View.GONE) {
                clickView.visibility = View.GONE
            }
        } else if (clickView.visibility != View.VISIBLE) {
            clickView.visibility = View.VISIBLE
        }
    }

    private fun updateCyroTiaScale(skip: Boolean, offset: Int, fraction: Float) {
        if (skip) {
            return
        }
        // With itemHeight 500, scaleRange is 100, so offset 50 gives alpha 0.5 and any offset of
        // 100 or more hides the layout.
        val hideFraction = MathUtils.clamp(Math.abs(offset / scaleRange), 0f, 1f)
        cyroTiaLayout.run {
            // Scale runs from 1.0 at fraction 0 down to 0.8 at fraction 1.
            scaleX = (1.0f - fraction * 0.2f)
            scaleY = scaleX
            setViewAlpha(cyroTiaLayout, 1.0f - hideFraction)
        }
    }

    private fun updateMsgTranslation(skip: Boolean, fraction: Float) {
        if (skip) {
            return
        }
        // At fraction 1 the message view sits msgOffset pixels higher, the gap measured between it
        // and the word message view.
        dialMsgView.translationY = -(fraction * msgOffset)
    }

    private fun updateCyroTiaTime(skip: Boolean, offset: Int, fraction: Float) {
        val cyroTiaTimeView: AlarmCyroTiaTextView = dialTimeView
        // Interpolates from mMarginTop at fraction 0 to targetTopMargin at fraction 1; with
        // mMarginTop 200, target 40 and fraction 0.5, the margin is 80 + 40 = 120.
        val newTopMargin =
            ((1.0f - fraction) * (cyroTiaTimeView.mMarginTop - targetTopMargin)).toInt() + targetTopMargin
        val params = cyroTiaTimeView.layoutParams as ConstraintLayout.LayoutParams

        params.topMargin = newTopMargin
        cyroTiaTimeView.layoutParams = params
        cyroTiaTimeView.updateTextSize(
            bigTextSize - bigTextDelta * fraction, smallTextSize - smallTextDelta * fraction
        )
        val alpha = if (skip) {
            1.0f
        } else {
            val scrolled: Int = offset
            // With itemHeight 500, startOffset is 73 and snapRange 427, so the time view stays
            // hidden until offset 73 and reaches alpha 1 at offset 500.
            if (scrolled.toFloat() >= startOffset) (scrolled.toFloat() - startOffset) / snapRange else 0.0f
        }
        setViewAlpha(cyroTiaTimeView, alpha)
        updateMsgTranslation(skip, fraction)
        updateDivider(fraction)
    }

    private fun updateDivider(fraction: Float) {
        val dividerView = divider
        // The divider appears only when the dial is fully collapsed; at any lower fraction it
        // stays hidden.
        val alpha = if (fraction >= 1f) 1.0f else 0.0f
        if (useFloatDivider) {
            setViewAlpha(floatDivider, alpha)
        } else {
            setViewAlpha(dividerView, alpha)
        }
    }

    private fun updateViews(
        fraction: Float, offset: Int
    ) {
        val switcher = manager
        // In text model the dial scale, fade and message slide are skipped, and the time view
        // stays fully opaque.
        val textModel = switcher != null && switcher.isTextModel
        updateCyroTiaScale(textModel, offset, fraction)
        updateCyroTiaTime(textModel, offset, fraction)
    }

    fun computeSnapPosition(): Int {
        val rv = recyclerView

        childTop = findVisibleChildTop(rv)
        return if (childTop < 0) {
            -1
        } else {
            // With scrollableHeight 600, a child top of 450 gives offset 150, and a child top of
            // 700 clamps to 0; a negative child top is treated like no child.
            MathUtils.clamp(scrollableHeight - childTop, 0, scrollableHeight)
        }
    }

    // Window top of the first visible list child, or -1 when there is none.
    private fun findVisibleChildTop(
        view: RecyclerView
    ): Int {
        if (view.adapter == null) return -1
        val adapter = view.adapter as CityListAdapter
        val citySize = adapter.cities.size
        return when (citySize) {
            0 -> -1
            1 -> {
                // With one city, only the first child is checked, and the result is -1 if it is
                // absent or not visible.
                view.getChildAt(0)?.visibility == View.VISIBLE || return -1;
                IntArray(2).run {
                    view.getChildAt(0)!!.getLocationInWindow(this)
                    this[1] - paddingOffset
                }
            }

            else -> {
                // Children are scanned in order for the first visible one; the search ends with -1
                // at the first index that has no attached child.
                for (i in 0 until citySize) {
                    val child = view.getChildAt(i) ?: return -1
                    if (child.visibility == View.VISIBLE) {
                        IntArray(2).let {
                            child.getLocationInWindow(it)
                            return it[1] - paddingOffset
                        }
                    }
                }
                return -1
            }
        }
    }

    fun bind(
        dial: WorldCyroTiaBinding?,
        mirrorDial: WorldCyroTiaMidBinding?,
        viewManager: DialViewSwitcher,
        dimensions: Triple<Int, Int, Int>,
        scrollHost: NestedScrollableHost,
        list: RecyclerView,
        clickTarget: View,
        floatDivider: View,
        useFloatDivider: Boolean
    ) {
        // At least one of dial or mirrorDial must be non-null, or the lateinit views are never set
        // and attachListeners fails.
        if (dial != null) {
            targetTopMargin = dimensions.third
            // Unlike the mirror layout, the dial layout adds its own top padding to the scrollable
            // height.
            scrollableHeight = dimensions.first + dial.cyroTiaCl.paddingTop + scrollHost.paddingTop
            itemHeight = dimensions.second
            scaleRange = 0.2f * dimensions.second
            // Both ranges derive from the item height; with 500 they give scaleRange 100,
            // snapRange 427 and startOffset 73.
            snapRange = dimensions.second - 0.73f * scaleRange
            startOffset = dimensions.second - snapRange
            recyclerView = list
            cyroTiaLayout = dial.cyroTiaRl
            dialMsgView = dial.dialMsgTv
            dialTimeView = dial.dialWordTimeTv
            dialWordMsgView = dial.dialWordMsgTv
            divider = dial.worldClockDivider
            clickView = clickTarget
            // Window positions are read here, so the views must already be laid out for a non-zero
            // gap.
            if (msgOffset == 0) {
                msgOffset = measureMsgGap()
            }
        }
        this.floatDivider = floatDivider
        this.useFloatDivider = useFloatDivider

        // When both bindings are given, this branch runs last and its values replace those of the
        // dial.
        if (mirrorDial != null) {
            targetTopMargin = dimensions.third

            scrollableHeight = dimensions.first + scrollHost.paddingTop
            itemHeight = dimensions.second
            scaleRange = 0.2f * dimensions.second
            snapRange = dimensions.second - 0.73f * scaleRange
            startOffset = dimensions.second - snapRange
            recyclerView = list
            cyroTiaLayout = mirrorDial.cyroTiaRl
            dialMsgView = mirrorDial.dialMsgTv
            dialTimeView = mirrorDial.dialWordTimeTv
            dialWordMsgView = mirrorDial.dialWordMsgTv
            divider = mirrorDial.worldClockDivider
            clickView = clickTarget
            if (msgOffset == 0) {
                msgOffset = measureMsgGap()
            }
        }
        manager = viewManager
        attachListeners()
        // Only one divider is used: the floating one when requested, otherwise the inline one, and
        // the other is faded out.
        this.floatDivider?.run {
            if (!useFloatDivider) {
                alpha = 0.0f
            }
        }
        val dividerView = divider
        if (useFloatDivider) {
            dividerView.alpha = 0.0f
        }
    }

    // Once scrolling stops, snaps the list to the fully expanded or fully collapsed dial.
    private fun createScrollListener(): RecyclerView.OnScrollListener = object :
        RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE && autoSnapEnabled) {
                var snapPosition = computeSnapPosition()
                // Snapping happens only strictly inside the collapse range; positions at the ends
                // already rest fully open or closed.
                if (snapPosition > 1 && snapPosition < getItemHeight()) {
                    // With itemHeight 500 and snapPosition 150, fraction is 0.3. Scrolling down
                    // then gives animTarget 350 (full collapse); scrolling up gives -150 (back to
                    // expanded), as it does at any fraction.
                    val fraction = snapPosition.toFloat() / getItemHeight()
                    snapPosition = if (scrollingUp) {
                        -snapPosition
                    } else if (fraction > 0.23f) {
                        getItemHeight() - snapPosition
                    } else {
                        -snapPosition
                    }
                    animTarget = snapPosition
                    startSnapAnimation()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollingUp = dy < 0
        }
    }

    fun scrollToOffset(offset: Int) {
        // Negative offsets are ignored; this only updates the views and never scrolls the list.
        if (offset >= 0) {
            val fraction = toFraction(offset)
            if (fraction != currentFraction) {
                currentFraction = fraction
                updateViews(fraction, offset)
                updateClickViewVisibility()
            }
        }
    }

    fun getItemHeight() = itemHeight

    private fun updateFromScroll() {
        if (scrollEnabled) {
            // When no visible child is found the views keep their last state, but the click view
            // is still refreshed.
            val position = computeSnapPosition()
            if (position >= 0) {
                val fraction = toFraction(position)
                if (fraction == currentFraction) {
                    return
                }
                currentFraction = fraction
                updateViews(fraction, position)
            }
            updateClickViewVisibility()
        }
    }

    private fun measureMsgGap(): Int {
        // The two message views' window tops give the distance the message view slides during
        // collapse.
        val secondCoords = IntArray(2).apply { dialWordMsgView.getLocationInWindow(this) }
        val firstCoords = IntArray(2).apply { dialMsgView.getLocationInWindow(this) }
        return abs(firstCoords[1] - secondCoords[1])
    }

    /**
     * With itemHeight 500, offset 250 gives 0.5, and offsets beyond 500 clamp to 1.
     */
    private fun toFraction(offset: Int): Float = MathUtils.clamp(offset / itemHeight.toFloat(), 0f, 1f)

    private fun startSnapAnimation() {
        // Resetting the counter is needed because the update listener scrolls by the difference
        // from it.
        animatedScroll = 0
        getAnimator().start()
    }

    private fun createAnimator(): ValueAnimator = ValueAnimator.ofFloat(
        0f, 1f
    ).apply {
            duration = 400L
            interpolator =
                PathInterpolator(0.25f, 0.1f, 0.2f, 1.0f)
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                // Deltas come from the truncated running total, so rounding does not build up and
                // the last frame lands exactly on animTarget.
                val target = (animatedValue * animTarget).toInt()
                val delta = target - animatedScroll

                recyclerView.scrollBy(0, delta)
                animatedScroll = target
            }
        }

    private fun getAnimator(): ValueAnimator = animatorLazy.value

    private fun getScrollListener(): RecyclerView.OnScrollListener = scrollListenerLazy.value

    fun smoothScrollToTop() {
        // The touch is cancelled first so an ongoing drag does not fight the programmatic scroll.
        cancelTouch()
        if (recyclerView.childCount > 0) {
            recyclerView.smoothScrollToPosition(
                0
            )
        }
        // Starts a vertical nested scroll on the list after the smooth scroll request.
        recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL)
    }

    companion object
}
