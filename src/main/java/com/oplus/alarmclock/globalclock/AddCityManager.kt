/*
 * The fragment passes its search, loader and tap callbacks to this class. A new query is stored
 * and the loader is restarted with it in a Bundle. onCreateLoader turns it into a filter on the
 * new-cities URI, and onLoadFinished puts the cursor into the adapter and shows the empty text
 * when there are no rows. A row tap goes to the fragment's onCityClick with the row's position and
 * the adapter's cursor. query and changed are the only state kept between calls.
 */
package com.oplus.alarmclock.globalclock

import android.content.Context
import android.content.CursorLoader
import android.content.Loader
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import alarm.util.ToastHelper
import app.alarm.data.AlarmContract
import app.clock.ui.AddCityFragment
import app.clock.ui.CityUtils
import com.oplus.alarmclock.R
import log.Logger

/**
 * The logic of the add-city page: lists the cities of the current language from the city store (new_cities),
 * narrows them by the search text (start of the name or of a word in it, or of the country), and adds the city
 * tapped, up to [MAX_CITIES].
 */
class AddCityManager(private val fragment: AddCityFragment, private val controller: CityPageController) {
    /**
     * Read once at construction, so the fragment must already be attached; requireContext throws
     * otherwise.
     */
    private val context: Context = fragment.requireContext()
    private val adapter = CityAdapter()
    /**
     * The text of the last load; empty means every city of the locale.
     */
    private var query: String = ""
    private var changed = false

    fun initialize() {
        controller.cityList()?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    fun refresh() {
        fragment.restartLoader(LOADER_ID, Bundle().apply { putString(ARG_QUERY, query) })
    }

    fun release() {
        adapter.swap(null)
    }

    /** A drag of the list starts: the keyboard goes away. */
    fun onListDragStarted() {
        hideKeyboard()
    }

    fun hasChanges(): Boolean = changed

    fun onStateChange(oldState: Int, newState: Int) {
        Logger.debug(TAG, "search state $oldState -> $newState")
    }

    fun onQueryTextChanged(text: CharSequence) {
        // "#" on the letter index stands for every city
        val q = text.toString().trim().takeUnless { it == "#" }.orEmpty()
        // Only a real change reloads: "par " and then " par" trim to the same text and start a
        // single load.
        if (q != query) {
            query = q
            refresh()
        }
    }

    fun onQuerySubmitted(text: CharSequence) {
        onQueryTextChanged(text)
        hideKeyboard()
    }

    fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val q = args?.getString(ARG_QUERY).orEmpty()
        val selection = StringBuilder("locale=? AND flag2=0")
        val selectionArgs = arrayListOf(CityUtils.toCityLocale(java.util.Locale.getDefault()))
        if (q.isNotEmpty()) {
            selection.append(" AND (name LIKE ? OR name LIKE ? OR full_spell LIKE ? OR country LIKE ?)")
            // For "new york" the four patterns are "new york%" on the name, "% new york%" for a
            // later word of the name, "newyork%" on full_spell and "new york%" on the country.
            selectionArgs.addAll(listOf("$q%", "% $q%", "${q.replace(" ", "")}%", "$q%"))
        }
        // city_id breaks ties of city_index, so the rows come in the same order on every load.
        return CursorLoader(context, AlarmContract.NewCitiesColumns.newCitiesUri, PROJECTION,
            selection.toString(), selectionArgs.toTypedArray(), "city_index ASC, city_id ASC")
    }

    fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        adapter.swap(data)
        // A null cursor also counts as no rows, so the empty text shows.
        controller.emptyView()?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    fun onLoaderReset(loader: Loader<Cursor>) {
        adapter.swap(null)
    }

    /** A tap on a row: a city not yet added is added (within the limit) and the panel closes. */
    fun onItemClick(position: Int, cursor: Cursor) {
        if (!cursor.moveToPosition(position)) {
            return
        }
        val cityId = cursor.getInt(COL_CITY_ID)
        // Rows with flag 1 are the ones drawn with the mark, and a tap on them does nothing.
        if (cursor.getInt(COL_FLAG) == 1) {
            Logger.debug(TAG, "city $cityId already added")
            return
        }
        // With 30 cities stored, 30 >= 30 shows the limit toast and adds nothing; with 29 the add
        // goes ahead.
        if (CityUtils.getCityCount(context) >= MAX_CITIES) {
            ToastHelper.showToast(context, context.getString(R.string.add_world_clock_limit))
            return
        }
        // The application context is passed because it outlives the fragment that is about to
        // close.
        CityUtils.asyncAddCity(context.applicationContext, cityId.toLong())
        changed = true
        fragment.dismissAndFinish()
    }

    private fun hideKeyboard() {
        val edit = controller.searchEditText() ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(edit.windowToken, 0)
    }

    private inner class CityAdapter : RecyclerView.Adapter<CityHolder>() {
        private var cursor: Cursor? = null

        /**
         * The old cursor is not closed here; for the same cursor nothing is redrawn.
         */
        fun swap(newCursor: Cursor?) {
            if (newCursor !== cursor) {
                cursor = newCursor
                notifyDataSetChanged()
            }
        }

        /**
         * A closed cursor counts as empty, so no row reads from it.
         */
        override fun getItemCount(): Int = cursor?.takeUnless { it.isClosed }?.count ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder =
            CityHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_city_item, parent, false))

        override fun onBindViewHolder(holder: CityHolder, position: Int) {
            val c = cursor ?: return
            if (!c.moveToPosition(position)) {
                return
            }
            holder.name.text = c.getString(COL_NAME)
            holder.country.text = c.getString(COL_COUNTRY)
            holder.mark.visibility = if (c.getInt(COL_FLAG) == 1) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The position is read at tap time, not at bind time, because rows may have moved
                // since; NO_POSITION means the row is leaving and the tap is dropped.
                val pos = holder.adapterPosition
                cursor?.let { cur -> if (pos != RecyclerView.NO_POSITION) fragment.onCityClick(pos, cur) }
            }
        }
    }

    private class CityHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.requireViewById(R.id.add_city_name)
        val country: TextView = view.requireViewById(R.id.add_city_country)
        val mark: TextView = view.requireViewById(R.id.add_city_mark)
    }

    companion object {
        private const val TAG = "AddCityManager"
        const val MAX_CITIES = 30
        const val LOADER_ID = 1
        const val ARG_QUERY = "query"
        /**
         * The COL_ indexes below point into this order (city_id 1, name 2, country 3, flag 4), so
         * they must change with it.
         */
        private val PROJECTION = arrayOf("_id", "city_id", "name", "country", "flag", "first_letter")
        private const val COL_CITY_ID = 1
        private const val COL_NAME = 2
        private const val COL_COUNTRY = 3
        private const val COL_FLAG = 4
    }
}
