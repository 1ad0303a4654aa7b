/*
 * Hosts a city-search page whose views come from a CityPageController and whose work is handed to
 * an AddCityManager. onCreateView returns an empty FrameLayout at once. When the controller's
 * inflate callback delivers the page, the view is swapped in and attached, and a manager is
 * created, initialized, wired to the search widgets and refreshed. Until then addCityManager is
 * null, so every search, scroll, loader and click callback here does nothing. Loader results flow
 * from the activity's LoaderManager back through this fragment into the manager, and onDestroy
 * releases it.
 */
package app.clock.ui

import android.app.LoaderManager
import android.content.Loader
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.coui.appcompat.searchview.COUISearchBar
import com.coui.appcompat.touchsearchview.COUITouchSearchView
import com.oplus.alarmclock.AlarmClockApplication
import com.oplus.alarmclock.behavior.HeadScaleWithSearchBhv
import com.oplus.alarmclock.globalclock.AddCityActivity
import com.oplus.alarmclock.globalclock.AddCityManager
import com.oplus.alarmclock.globalclock.CityPageController

import common.BaseFragment
import com.oplus.alarmclock.R.id as IdRes

import log.Logger

open class AddCityFragment() : BaseFragment(), COUISearchBar.g_2, COUITouchSearchView.k_2, CursorListener, LoaderManager.LoaderCallbacks<Cursor> {

    var cityPageController: CityPageController = CityPageController()

    /**
     * Null until the inflate callback in onCreateView runs, which is why every use below goes
     * through a safe call.
     */
    var addCityManager: AddCityManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.debug(TAG, "onCreate")
        appContext = AlarmClockApplication.getInstance()
        val rootView = FrameLayout(appContext)
        val activity = getActivity()
        if (activity != null) {
            cityPageController.inflateView(activity, rootView, savedInstanceState) { view, _, _ ->
                rootView.removeAllViews()
                rootView.addView(view)
                // The page is still swapped in when the fragment is no longer added or is
                // detached, but then no manager is created and no listeners are bound.
                if (!isAdded() || isDetached) {
                    return@inflateView
                }
                cityPageController.attachView(view)
                // Stored in the field before initialize(), bindSearchListeners() and refresh()
                // run, so any fragment callback reached from those calls finds a non-null manager.
                val manager = AddCityManager(this, cityPageController).also {
                    addCityManager = it
                }
                manager.initialize()
                bindSearchListeners()
                addCityManager?.refresh()
            }
        }
        return rootView
    }

    private fun bindSearchListeners() {
        val controller = this.cityPageController
        controller.searchHost()?.setSearchListener(this)
        controller.touchSearchView()?.setTouchSearchActionListener(this)
        controller.searchBar()?.d0(this)
        val behavior: HeadScaleWithSearchBhv? = controller.headScaleBehavior()
        behavior?.setOnScrollStateChangedListener { _, newState ->
            onStateChange(newState)
        }
    }

    private fun onStateChange(newState: Int) {
        // Only the dragging state is forwarded; idle and settling states are ignored.
        if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
            addCityManager?.onListDragStarted()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        addCityManager?.release()
    }

    /**
     * Returns true for every item, so the menu event is consumed even when it is neither home nor
     * cancel.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == android.R.id.home || id == IdRes.cancel) {
            dismissAndFinish()
        }
        return true
    }

    /**
     * Dismisses the touch-search popup and, unless the hosting AddCityActivity is already
     * finishing, reports whether the manager recorded changes; with no manager yet it reports
     * false. It does not finish the activity itself.
     */
    fun dismissAndFinish() {
        cityPageController.touchSearchView()?.popupWindow?.dismiss()
        val activity = getActivity()
        if (activity is AddCityActivity && !activity.isFinishing) {
            activity.setHasChanges(addCityManager?.hasChanges() ?: false)
        }
    }

    /**
     * Both the old and the new state reach the manager unchanged; before the manager exists only
     * the log line runs.
     */
    override fun a(oldState: Int, newState: Int) {
        Logger.debug(TAG, "onStateChange# mTouchSearchView change state is: $newState")
        addCityManager?.onStateChange(oldState, newState)
    }

    /**
     * A null query is dropped rather than passed on as empty text.
     */
    override fun h(query: CharSequence?) {
        if (query != null) {
            addCityManager?.onQueryTextChanged(query)
        }
    }

    override fun m(query: CharSequence?) {
        if (query != null) {
            addCityManager?.onQuerySubmitted(query)
        }
    }

    /**
     * This fragment is the LoaderCallbacks, so the restarted loader is built by onCreateLoader
     * below, which returns null while no manager exists.
     */
    fun restartLoader(id: Int, args: Bundle) {
        getActivity()?.getLoaderManager()?.restartLoader(id, args, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>? {
        return addCityManager?.onCreateLoader(id, args)
    }

    override fun onLoadFinished(loader: Loader<Cursor>?, data: Cursor?) {
        if (loader != null) {
            addCityManager?.onLoadFinished(loader, data)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>?) {
        if (loader != null) {
            addCityManager?.onLoaderReset(loader)
        }
    }

    override fun onCityClick(position: Int, cursor: Cursor?) {
        Logger.debug(TAG, "onItemClick : $position")
        if (cursor != null) {
            addCityManager?.onItemClick(position, cursor)
        }
    }

    /**
     * @return true if has text in the search box
     */
    fun hasSearchText(): Boolean {
        // A missing edit text gives null, which TextUtils.isEmpty treats as empty, so the result
        // is false.
        return !TextUtils.isEmpty(cityPageController.searchEditText()?.getText())
    }

    fun clearSearch() {
        cityPageController.let {controller ->
            controller.touchSearchView()?.A()
            // Runs even when there is no touch search view.
            controller.reset()
        }
    }

    companion object {
        private const val TAG: String = "AddCityFragment"
    }
}
