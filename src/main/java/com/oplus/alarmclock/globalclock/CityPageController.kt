/*
 * Views are looked up by id under the stored root on every call, so each getter returns null until
 * attachView has run. inflateView only inflates the page. The caller adds the view and then calls
 * attachView, which also builds the head-scale behavior from the list and wraps the search bar so
 * listeners can be set.
 */
package com.oplus.alarmclock.globalclock

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SearchView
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
        // The parent supplies layout params, but the view is not attached to it.
        val view = LayoutInflater.from(activity).inflate(R.layout.add_city_page, parent, false)
        onInflated(view, R.layout.add_city_page, parent)
    }

    fun attachView(view: View) {
        root = view
        // The layout must contain add_city_list; otherwise !! throws here.
        behavior = HeadScaleWithSearchBhv(cityList()!!)
        host = searchBar()?.let { SearchHost(it) }
    }

    /** Empties the search and scrolls the list back to its top. */
    fun reset() {
        // false clears the text without submitting it, though the text-change listener still
        // receives the empty text.
        searchBar()?.setQuery("", false)
        cityList()?.scrollToPosition(0)
    }

    fun searchHost(): SearchHost? = host

    /**
     * as? yields null when the view found is of another type.
     */
    fun touchSearchView(): COUITouchSearchView? = root?.findViewById<View>(R.id.add_city_touch_search) as? COUITouchSearchView

    fun searchBar(): COUISearchBar? = root?.findViewById<View>(R.id.add_city_search_bar) as? COUISearchBar

    fun headScaleBehavior(): HeadScaleWithSearchBhv? = behavior

    /** The text field inside the search bar. */
    fun searchEditText(): EditText? = searchBar()?.let {
        // The field sits inside the platform layout of the bar, so its id is looked up by name in
        // the android package.
        it.findViewById(it.resources.getIdentifier("search_src_text", "id", "android"))
    }

    fun cityList(): RecyclerView? = root?.findViewById(R.id.add_city_list)

    fun emptyView(): TextView? = root?.findViewById(R.id.add_city_empty)

    /** Passes the typed text (h) and the submitted text (m) of the search bar to the page. */
    class SearchHost(private val bar: SearchView) {
        fun setSearchListener(fragment: AddCityFragment) {
            bar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    fragment.h(newText.orEmpty())
                    // Returning true marks each event as handled; null text is passed on as an
                    // empty string.
                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    fragment.m(query.orEmpty())
                    return true
                }
            })
        }
    }
}
