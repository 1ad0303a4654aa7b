package com.oplus.alarmclock.globalclock

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clock.ui.AddCityFragment
import com.coui.appcompat.searchview.COUISearchBar
import com.coui.appcompat.touchsearchview.COUITouchSearchView
import com.oplus.alarmclock.R
import com.oplus.alarmclock.behavior.HeadScaleWithSearchBhv

/**
 * Owns the views of the add-city page (layout add_city_page): the search field, the city list, its empty state
 * and the letter index.
 */
class CityPageController {
    private var root: View? = null
    private var behavior: HeadScaleWithSearchBhv? = null
    private var host: SearchHost? = null

    /** Inflates the page and hands it to [onInflated] (view, layout id, parent). */
    fun inflateView(activity: Activity, parent: ViewGroup, savedInstanceState: Bundle?,
                    onInflated: (View, Int, ViewGroup?) -> Unit) {
        val view = LayoutInflater.from(activity).inflate(R.layout.add_city_page, parent, false)
        onInflated(view, R.layout.add_city_page, parent)
    }

    fun attachView(view: View) {
        root = view
        behavior = HeadScaleWithSearchBhv(cityList()!!)
        host = searchEditText()?.let { SearchHost(it) }
    }

    /** Empties the search and scrolls the list back to its top. */
    fun reset() {
        searchEditText()?.setText("")
        cityList()?.scrollToPosition(0)
    }

    fun searchHost(): SearchHost? = host

    fun touchSearchView(): COUITouchSearchView? = root?.findViewById<View>(R.id.add_city_touch_search) as? COUITouchSearchView

    fun searchBar(): COUISearchBar? = root?.findViewById<View>(R.id.add_city_search_bar) as? COUISearchBar

    fun headScaleBehavior(): HeadScaleWithSearchBhv? = behavior

    fun searchEditText(): EditText? = root?.findViewById(R.id.add_city_search)

    fun cityList(): RecyclerView? = root?.findViewById(R.id.add_city_list)

    fun emptyView(): TextView? = root?.findViewById(R.id.add_city_empty)

    /** Passes the typed text (h) and the search key (m) of the search field to the page. */
    class SearchHost(private val editText: EditText) {
        fun setSearchListener(fragment: AddCityFragment) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    fragment.h(s)
                }
            })
            editText.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fragment.m(v.text)
                    true
                } else {
                    false
                }
            }
        }
    }
}
