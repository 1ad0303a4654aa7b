/*
 * Hosts an AddCityFragment inside a bottom-sheet panel, hides the panel's own title area and wires
 * key, drag, show and dismiss handlers onto the enclosing sheet dialog. While the city fragment
 * reports search text, a back press or a pull-down shows a toast at most once per two seconds, and
 * the back press that shows it is blocked from closing the sheet. In every other case back leaves
 * the sheet cancelable. Dismissing the sheet finishes the host activity. onDestroy removes the
 * child fragment and clears the listeners it set.
 */
package app.clock.ui

import alarm.util.DeviceUtils
import alarm.util.ToastHelper
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import log.Logger
import com.oplus.alarmclock.R.color as ColorRes
import com.oplus.alarmclock.R.dimen as DimenRes
import com.oplus.alarmclock.R.id as IdRes
import com.oplus.alarmclock.R.string as StringRes
import app.theme.ThemeUtils
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.BaseActivity

/**
 * 添加城市主页面
 */
class AddCityPanelFragment :
    COUIPanelFragment() {
    /**
     * Milliseconds of the last pull-down toast. Because it starts at 0, the first qualifying drag
     * always passes the two-second check.
     */
    private var lastPullDownToastTime: Long = 0
    /**
     * Milliseconds of the last back toast, kept separately so back and drag toasts throttle
     * independently.
     */
    private var lastBackToastTime: Long = 0
    /**
     * Sheet dialog looked up during setup and kept so onDestroy can clear its dismiss listener.
     */
    private var dialog: COUIBottomSheetDialog? = null

    /**
     * The single content fragment; both the search-text checks and reloadCities go through it.
     */
    private val cityFragment: AddCityFragment = AddCityFragment()
    private val application: AlarmClockApplication = AlarmClockApplication.getInstance()

    /**
     * The handlers take the panel as an explicit argument, and the lambdas registered in
     * setupDialogListeners forward to them.
     */
    companion object {
        /**
         * 处理返回键事件
         */
        private fun onDialogKey(
            instance: AddCityPanelFragment,
            @Suppress("UNUSED_PARAMETER") dialog: DialogInterface?,
            keyCode: Int, event: KeyEvent
        ): Boolean {
            // Only the key-up of back is handled, so each press is judged once and key-down events
            // pass through untouched.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Example: a toast shown at t=10000 and back again at t=11500 gives 1500, which is
                // not above 2000. The else branch then makes the sheet cancelable and that press
                // can close it. At t=12500 the toast shows again.
                if (instance.cityFragment.hasSearchText() &&
                    (System.currentTimeMillis() - instance.lastBackToastTime) > 2000L
                ) {
                    // The flag is set before returning false, so the dialog's own back handling
                    // sees a non-cancelable sheet for this press.
                    instance.setCancelable(false)
                    ToastHelper.showToast(
                        instance.application,
                        instance.getString(StringRes.panel_back_toast)
                    )
                    val dialogFragment = instance.parentFragment
                    if (dialogFragment is COUIBottomSheetDialogFragment) {
                        // The feedback animation runs only when the parent really is a
                        // bottom-sheet dialog fragment.
                        dialogFragment.doFeedbackAnimation()
                    }
                    instance.lastBackToastTime = System.currentTimeMillis()
                } else {
                    instance.setCancelable(true)
                }
            }
            // Always false, so the dialog still processes the key and the cancelable flag decides
            // whether it closes.
            return false
        }

        /**
         * 处理控制面板拖动事件
         */
        private fun onPanelDrag(instance: AddCityPanelFragment): Boolean {
            // Same two-second window as back but with its own timestamp.
            if (instance.cityFragment.hasSearchText() &&
                (System.currentTimeMillis() - instance.lastPullDownToastTime) > 2000L
            ) {
                ToastHelper.showToast(
                    instance.application,
                    instance.getString(StringRes.panel_pull_down_toast)
                )
                instance.lastPullDownToastTime = System.currentTimeMillis()
                // True only when the toast was shown; with no search text or inside the window the
                // result is false.
                return true
            }
            return false
        }

        /**
         * 处理对话框关闭事件，finish activity
         */
        private fun onDialogDismissed(
            instance: AddCityPanelFragment,
            @Suppress("UNUSED_PARAMETER") dialog: DialogInterface?
        ) {
            // If the fragment is already detached, activity is null and nothing is finished.
            instance.activity?.finish()
        }

        /**
         * 处理对话框显示事件，修改 panel backgroundTintColor
         */
        private fun onDialogShown(
            sheetDialog: COUIBottomSheetDialog,
            instance: AddCityPanelFragment,
            @Suppress("UNUSED_PARAMETER") dialog: DialogInterface?
        ) {
            // The tint is replaced only in night mode; otherwise the sheet keeps its default
            // background.
            if (ThemeUtils.isNightMode(sheetDialog.context)) {
                sheetDialog.setPanelBackgroundTintColor(
                    ContextCompat.getColor(
                        instance.application,
                        ColorRes.coui_color_background_elevatedWithCard
                    )
                )
            }
        }
    }

    /**
     * Needs the panel already attached under its sheet fragment. If the parent is not a
     * bottom-sheet dialog fragment, dialog stays null and sizing, show and dismiss hooks are
     * skipped, while the key and drag listeners are still set.
     */
    private fun setupDialogListeners() {
        setDialogOnKeyListener { dialog, keyCode, event ->
            onDialogKey(this@AddCityPanelFragment, dialog, keyCode, event)
        }

        setPanelDragListener { onPanelDrag(this@AddCityPanelFragment) }

        dialog = (parentFragment as? COUIBottomSheetDialogFragment)?.dialog as? COUIBottomSheetDialog
        dialog?.apply {
            val baseActivity = activity as? BaseActivity
            val uiMode = baseActivity?.layoutStyle

            if (uiMode != null) {
                Logger.debug("AddCityPanelFragment", "initListener uiMode:$uiMode")
                // Both large layout styles get a fixed height from the dimension. Any other style,
                // or no style when the activity is not a BaseActivity, opens at maximum height.
                if (DeviceUtils.LayoutStyle.LARGE_VERTICAL == uiMode || DeviceUtils.LayoutStyle.LARGE_HORIZONTAL == uiMode) {
                    setHeight(resources.getDimensionPixelOffset(DimenRes.layout_dp_800));
                } else {
                    setIsShowInMaxHeight(true);
                }
            } else {
                setIsShowInMaxHeight(true);
            }

            setOnDismissListener { onDialogDismissed(this@AddCityPanelFragment, it) }
            setOnShowListener { onDialogShown(this, this@AddCityPanelFragment, it) }
        }
    }

    private fun attachContentFragment() {
        // Using replace rather than add keeps only one fragment in the content container if this
        // runs again.
        childFragmentManager.beginTransaction()
            .replace(contentResId, cityFragment)
            .commit()
    }

    private fun hideTitleViews() {
        hideDragView()
        titleView?.visibility = View.GONE
        toolbar?.visibility = View.GONE
        view?.findViewById<ViewGroup>(IdRes.title_view_container)?.visibility =
            View.GONE
    }

    /**
     * 初始化控制面板界面
     * 1. 隐藏控制面板标题
     */
    override fun initView(panelView: View) {
        // Title views are hidden first, then content is attached, then listeners are wired to the
        // parent dialog.
        hideTitleViews()
        attachContentFragment()
        setupDialogListeners()
    }

    /**
     * 复位控制面板内容
     */
    fun reloadCities() {
        // Resetting the panel only clears the city search; the fragment itself stays attached.
        cityFragment.clearSearch()
    }

    override fun onDestroy() {
        super.onDestroy()
        // commitAllowingStateLoss is used so the removal does not throw when state has already
        // been saved by the time of destruction.
        childFragmentManager.beginTransaction()
            .remove(cityFragment)
            .commitAllowingStateLoss()
        setOutSideViewOnTouchListener(null)
        setPanelDragListener(null)
        setDialogOnKeyListener(null)
        // Only the dismiss listener is cleared on the dialog; the show listener stays registered.
        dialog?.setOnDismissListener(null)
    }

    /**
     * Does nothing when the parent is not a bottom-sheet dialog fragment.
     */
    private fun setCancelable(cancelable: Boolean) {
        (parentFragment as? COUIBottomSheetDialogFragment)
            ?.isCancelable = cancelable
    }
}
