/*
 * Answers the card host's calls for two kinds of clock card. onResume builds the card's data and
 * posts it, and onDestroy drops what was kept for the card. call handles setCity by storing the
 * chosen city in the card's saved data, then runs onResume through the base class so the card
 * redraws. All card state is read and written through CyroTiaViewModel, keyed by card type, card
 * id and host id.
 */
package app.cyrotia

import android.content.Context
import android.os.Bundle
import app.clock.ui.CityUtils
import com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import java.util.Locale

/**
 * The card provider the launcher's card service calls. A widget code is "cardType&cardId&hostId": card type
 * [WORLD_CLOCK_CARD_TYPE] gets the world-clock list, any other type a dial clock for the card's own city.
 * call("setCity", widgetCode, {city_id}) keeps the city the user chose for a dial-clock card.
 */
class DialClockCardProvider : AppCardWidgetProvider() {

    override fun onResume(context: Context, widgetCode: String) {
        val cardType = getCardType(widgetCode)
        // A widget code whose type is 2 gets the shared world-clock city list; every other type
        // gets its own dial-clock data.
        if (cardType == WORLD_CLOCK_CARD_TYPE) {
            post(widgetCode, DialWorldClockDataPack(CyroTiaViewModel.getWorldClockCities(context)))
        } else {
            CyroTiaViewModel.saveWidgetCode(context, widgetCode)
            post(widgetCode, CyroTiaDataPack(CyroTiaViewModel.getCyroTiaData(context, cardType,
                getCardId(widgetCode), getHostId(widgetCode))))
        }
    }

    override fun onDestroy(context: Context, widgetCode: String) {
        CyroTiaViewModel.clearCardData(context, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode))
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ctx = context
        // Other methods, and setCity without a context or without a widget code in arg, go
        // straight to the base class.
        if (METHOD_SET_CITY == method && ctx != null && arg != null) {
            val city = CityUtils.findCityByIdAndLocale(ctx, extras?.getString(EXTRA_CITY_ID), Locale.getDefault())
                ?: return Bundle()
            val model = CyroTiaViewModel.getCyroTiaData(ctx, getCardType(arg), getCardId(arg), getHostId(arg))
            model.mCityId = city.cityId.toString()
            model.mCityName = city.cityName
            model.mTimeZone = city.timezone
            CyroTiaViewModel.saveCyroTiaData(ctx, model)
            // Re-enters the provider as an onResume call for the same widget code, so the card is
            // posted again with the new city.
            return super.call("onResume", arg, extras)
        }
        return super.call(method, arg, extras)
    }

    companion object {
        const val AUTHORITY = "com.oplus.alarmclock.card"
        const val WORLD_CLOCK_CARD_TYPE = 2
        const val METHOD_SET_CITY = "setCity"
        const val EXTRA_CITY_ID = "city_id"
    }
}
