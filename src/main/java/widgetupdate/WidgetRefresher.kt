/*
 * Empties CityRepository's per-locale city cache; it does not reload it.
 */
package widgetupdate

import worldclock.CityRepository

/** Run before the widgets refresh when the launcher shows: the cached cities are dropped so they are read anew. */
object WidgetRefresher {
    @JvmStatic
    fun prepareRefresh() {
        CityRepository.getInstance().clear()
    }
}
