/*
 * Bottom-sheet dialog fragment that removes the dialog's cancel listener once the activity is
 * created and restyles the panel each time the dialog is shown. Styling runs from the show
 * listener, after onCreateDialog has returned the dialog, and acts on the fragment's view and
 * context at that moment.
 */
package app.clock.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUINavigationBarUtil

import com.oplus.alarmclock.R.color as ColorRes
import com.oplus.alarmclock.R.drawable as DrawableRes

class BottomSheetStyleFragment : COUIBottomSheetDialogFragment() {
    @SuppressLint("MissingSuperCall")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears whatever cancel listener the dialog holds by this point, so canceling the sheet
        // triggers no callback through it.
        dialog?.setOnCancelListener(null)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val superDialog = super.onCreateDialog(savedInstanceState)
        superDialog.setOnShowListener { dialogInterface: DialogInterface ->
            applyPanelStyle(this, superDialog, dialogInterface)
        }
        return superDialog
    }

    companion object {
        /**
         * Removes the fragment view's padding, sets the navigation bar color only when the dialog
         * is a COUIBottomSheetDialog, and swaps in the shadowless panel background only while a
         * navigation bar is showing. Without a context, only the padding changes.
         */
        fun applyPanelStyle(
            fragment: BottomSheetStyleFragment,
            superDialog: Dialog,
            dialogInterface: DialogInterface
        ) {
            fragment.view?.setPadding(0, 0, 0, 0)
            val context: Context? = fragment.context
            if (context != null) {
                val coui = superDialog as? COUIBottomSheetDialog
                coui?.setNavColor(ContextCompat.getColor(context, ColorRes.add_city_nav_color))
                if (COUINavigationBarUtil.isNavigationBarShow(context)) {
                    fragment.view?.resources?.also {
                        fragment.view!!.background = ResourcesCompat.getDrawable(it, DrawableRes.coui_panel_bg_without_shadow, null)
                    }
                }
            }
        }
    }
}
