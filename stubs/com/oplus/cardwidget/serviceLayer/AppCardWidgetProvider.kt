// Stand-in for the card SDK's AppCardWidgetProvider (com.oplus.cardwidget): the ContentProvider that the
// launcher's card service calls. call("onResume", widgetCode) asks the app for the card's data, which the app
// posts as a BaseDataPack; the packed values come back to the host in the result Bundle (one Bundle per view
// id). call("onDestroy", widgetCode) tells the app that the card was removed.
package com.oplus.cardwidget.serviceLayer

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder

abstract class AppCardWidgetProvider : ContentProvider() {
    private val posted = HashMap<String, DSLCoder>()

    abstract fun onResume(context: Context, widgetCode: String)

    open fun onDestroy(context: Context, widgetCode: String) {}

    /** Packs [pack] for the card [widgetCode]; the host reads the result. */
    fun post(widgetCode: String, pack: BaseDataPack) {
        val coder = DSLCoder(widgetCode)
        if (pack.onPack(coder)) {
            posted[widgetCode] = coder
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ctx = context ?: return null
        val widgetCode = arg ?: return null
        return when (method) {
            "onResume" -> {
                posted.remove(widgetCode)
                onResume(ctx, widgetCode)
                posted[widgetCode]?.let { toBundle(it) } ?: Bundle()
            }
            "onDestroy" -> {
                onDestroy(ctx, widgetCode)
                Bundle()
            }
            else -> super.call(method, arg, extras)
        }
    }

    private fun toBundle(coder: DSLCoder): Bundle {
        val result = Bundle()
        for ((viewId, values) in coder.customData) {
            val b = Bundle()
            for ((key, value) in values) {
                when (value) {
                    is Int -> b.putInt(key, value)
                    else -> b.putString(key, value.toString())
                }
            }
            result.putBundle(viewId, b)
        }
        return result
    }

    override fun onCreate(): Boolean = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?): Int = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int = 0
}
