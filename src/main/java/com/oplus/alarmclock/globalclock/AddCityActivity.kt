/*
 * Shows the add-city sheet and keeps three static fields shared with other code: onCreate sets
 * isPanelShowing and current, and onDestroy clears them and runs onClosed. The panel ends the
 * activity through setHasChanges, which sets the result and finishes, so onDestroy always follows
 * a close.
 */
package com.oplus.alarmclock.globalclock

import android.app.Activity
import android.os.Bundle
import app.clock.ui.AddCityPanelFragment
import app.clock.ui.BottomSheetStyleFragment
import com.oplus.alarmclock.BaseActivity

/**
 * Hosts the add-city panel (AddCityPanelFragment, in a BottomSheetStyleFragment) over the caller: opened from
 * the world clock page and from the widget (action com.oplus.alarmclock.ADD_WORLD_CLOCK). It finishes when the
 * sheet closes, with RESULT_OK if a city was added.
 */
class AddCityActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPanelShowing = true
        current = this
        // After a recreation the fragment manager restores the sheet by itself, so showing it
        // again here would stack a second sheet.
        if (savedInstanceState == null) {
            val sheet = BottomSheetStyleFragment()
            sheet.setMainPanelFragment(AddCityPanelFragment())
            sheet.show(supportFragmentManager, TAG_SHEET)
        }
    }

    /** The panel is closing; [hasChanges]: a city was added. */
    fun setHasChanges(hasChanges: Boolean) {
        setResult(if (hasChanges) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    /** Clears the search of the panel and shows its list from the top. */
    fun reloadCities() {
        val sheet = supportFragmentManager.findFragmentByTag(TAG_SHEET) ?: return
        sheet.childFragmentManager.fragments.filterIsInstance<AddCityPanelFragment>().forEach { it.reloadCities() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the instance created last resets the shared state; an older instance destroyed
        // after a newer one started leaves it alone.
        if (current === this) {
            current = null
            isPanelShowing = false
            // onClosed is cleared before it runs, so it runs at most once and a new one set from
            // inside it is kept.
            onClosed?.also { onClosed = null }?.run()
        }
    }

    companion object {
        const val ACTION_ADD_WORLD_CLOCK = "com.oplus.alarmclock.ADD_WORLD_CLOCK"
        private const val TAG_SHEET = "add_city_sheet"

        /** True while the panel is open (the widget then opens no second one). */
        @JvmField
        var isPanelShowing = false

        @JvmField
        var current: AddCityActivity? = null

        /** Run once when the open panel's activity goes away. */
        @JvmField
        var onClosed: Runnable? = null
    }
}
