/*
 * Keeps per-card dial clock settings in one preferences file, builds display models from them, and
 * runs one shared tick on each second. Every key joins a base name with card type, card id and
 * host id through buildPrefKey. restoreFromBackup, saveWidgetCode and saveCyroTiaData write these
 * keys, getCyroTiaData reads them and clearCardData removes them. getCyroTiaData falls back to the
 * default city when the stored name or zone is empty. Calls to startTimerUpdate and releaseTimer
 * must be paired per observer. The first start creates a handler thread that notifies every
 * observer at each whole second, and releasing stops it once the count or the observers run out.
 */
package app.cyrotia

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.ContextThemeWrapper
import alarm.util.PrefUtils
import alarm.util.VersionUtils
import app.clock.ui.CityInfo
import app.clock.ui.CityUtils
import app.clock.ui.DefaultCityConfig
import com.coloros.refusedesktop.model.DialClockModel
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import color.ColorResolver
import java.util.Calendar
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.Random
import java.util.TimeZone
import log.Logger
import com.oplus.alarmclock.R.attr as AttrResources
import com.oplus.alarmclock.R.style as ThemeResources
import theme.ThemeManager

object CyroTiaViewModel : Observable() {

    private const val TAG = "CyroTiaViewModel"
    private const val PREF_FILE_NAME = "dial_clock_pref_file_name"

    private const val PREF_KEY_PREVIOUS_CITY_ID = "dial_clock_city_id"
    private const val PREF_KEY_PREVIOUS_CITY_NAME = "dial_clock_city_name"
    private const val PREF_KEY_PREVIOUS_CITY_TIMEZONE = "dial_clock_city_timezone"
    private const val PREF_KEY_WIDGET_CODE = "dial_clock_widget_code"

    // 1 sec
    private const val REFRESH_INTERVAL: Long = 1000
    /**
     * The only message code the timer posts, removes and re-posts.
     */
    private const val TIMER_TASK_MESSAGE: Int = 0x22B8

    /**
     * Reused by updateTimeFields, which resets its zone on every call, so models with different
     * zones can share it.
     */
    private var calendar: Calendar? = null
    /**
     * Non-null only between the start that creates the timer and the release that stops it.
     */
    private var timer: TimerHandler? = null
    /**
     * Number of starts not yet matched by a release; it is set to 1 when a new timer starts and to
     * 0 when it stops.
     */
    private var timerCount = 0
    /**
     * Kept apart from calendar and used only to read the current millisecond for tick alignment,
     * so it stays in the default zone.
     */
    private val timerCalendar: Lazy<Calendar> = lazy { Calendar.getInstance() }

    /**
     * Every tick notifies all observers and passes the observer that started the timer as the
     * argument. It then schedules the next tick, so it keeps running until its looper is quit.
     */
    private class TimerHandler(
        looper: Looper,
        val observer: Observer
    ) : Handler(looper) {
        /**
         * setChanged must come first, because Observable.notifyObservers does nothing unless the
         * changed flag is set, and notifying clears the flag again.
         */
        override fun handleMessage(msg: Message) {
            CyroTiaViewModel.apply {
                setChanged()
                notifyObservers(observer)
                // This resolves to the handler, since the view model has no such method. Aligning
                // each delay to the next whole second keeps the ticks from drifting the way a
                // fixed 1000 ms delay would.
                sendEmptyMessageDelayed(TIMER_TASK_MESSAGE, getMillisUntilNextSecond())
            }

        }
    }

    /**
     * The observer that creates the timer becomes the argument every tick passes to all observers.
     * Observable ignores a repeated addObserver of the same observer, but timerCount still rises,
     * so every start needs its own release.
     */
    fun startTimerUpdate(observer: Observer) {
        addObserver(observer)
        timerCount++
        Logger.debug(TAG, "startTimerUpdate() mStartTimerNumber=$timerCount mTimer=$timer")
        // only one timer thread is started; later observers share it
        if (timer == null) {
            // Discards any leftover count so that it matches the one start that created this
            // timer.
            timerCount = 1
            val thread = HandlerThread("dial_clock_timer_task")
            thread.start()
            timer = TimerHandler(thread.looper, observer)
            // The first tick lands on the next whole second: at 300 ms into a second, the delay is
            // 1000 - 300 = 700 ms.
            timer!!.sendEmptyMessageDelayed(TIMER_TASK_MESSAGE, getMillisUntilNextSecond())
        }
    }

    /**
     * While both the start count and the observer count stay above zero, the remaining observers
     * keep receiving ticks. An extra release drops the count to zero or below, which stops the
     * timer and resets the count to 0.
     */
    fun releaseTimer(observer: Observer) {
        deleteObserver(observer)
        timerCount--
        if (timerCount <= 0 || countObservers() <= 0) {
            Logger.debug(TAG, "releaseTimer() mStartTimerNumber=$timerCount")
            timer?.removeMessages(TIMER_TASK_MESSAGE)
            // Ending the thread's looper also drops a tick that a running tick re-posts.
            timer?.looper?.quitSafely()
            timer = null
            timerCount = 0
        }
    }

    /**
     * The result ranges from 1 to 1000 ms, and exactly on a second boundary it waits a full
     * second.
     */
    private fun getMillisUntilNextSecond(): Long {
        val c = getCalendar()
        c.timeInMillis = System.currentTimeMillis()
        return REFRESH_INTERVAL - c.get(Calendar.MILLISECOND)
    }

    private fun getCalendar(): Calendar = timerCalendar.value

    /**
     * The four keys for the card decoded from widgetCode are written only if the city id resolves
     * in the current locale. An unknown city writes nothing, so getCyroTiaData later falls back to
     * the default city.
     */
    fun restoreFromBackup(context: Context, cityId: String, widgetCode: String) {
        Logger.debug(TAG, "saveDataFromBackUpRestore $cityId $widgetCode")
        val cityInfo: CityInfo? = CityUtils.findCityByIdAndLocale(context, cityId , Locale.getDefault())
        if (cityInfo != null) {
            PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
                PREF_KEY_PREVIOUS_CITY_ID, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode)), cityId)
            PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
                PREF_KEY_WIDGET_CODE, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode)), widgetCode)
            PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
                PREF_KEY_PREVIOUS_CITY_NAME, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode)), cityInfo.cityName)
            PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
                PREF_KEY_PREVIOUS_CITY_TIMEZONE, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode)), cityInfo.timezone)
        }
    }

    /**
     * Removes the same four keys that the save methods write, so getAllPrefs no longer returns
     * entries for this card.
     */
    fun clearCardData(context: Context, cardType: Int, cardId: Int, hostId: Int) {
        Logger.debug(TAG, "clearCardData cardType=$cardType cardId=$cardId hostId=$hostId")
        PrefUtils.removePref(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_WIDGET_CODE, cardType, cardId, hostId))
        PrefUtils.removePref(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_ID, cardType, cardId, hostId))
        PrefUtils.removePref(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_NAME, cardType, cardId, hostId))
        PrefUtils.removePref(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_TIMEZONE, cardType, cardId, hostId))
    }

    /**
     * The stored name and zone only decide which branch runs. In both branches the model's name
     * and zone are looked up again by city id in the current locale, and the stored zone feeds
     * only the offset text.
     */
    fun getCyroTiaData(
        context: Context,
        cardType: Int,
        cardId: Int,
        hostId: Int
    ): DialClockModel {
        Logger.debug(TAG, "getCyroTiaData cardType=$cardType cardId=$cardId hostId=$hostId")
        val locale: Locale = Locale.getDefault()
        val cityId = PrefUtils.getStringPref(context, PREF_FILE_NAME,
            buildPrefKey(PREF_KEY_PREVIOUS_CITY_ID, cardType, cardId, hostId), "")
        val cityName = PrefUtils.getStringPref(context, PREF_FILE_NAME,
            buildPrefKey(PREF_KEY_PREVIOUS_CITY_NAME, cardType, cardId, hostId), "")
        val cityTimezone = PrefUtils.getStringPref(context, PREF_FILE_NAME,
            buildPrefKey(PREF_KEY_PREVIOUS_CITY_TIMEZONE, cardType, cardId, hostId), "")
        val cyroTiaModel = DialClockModel()
        cyroTiaModel.mLocale = locale
        cyroTiaModel.mCardType = cardType
        cyroTiaModel.mCardID = cardId
        cyroTiaModel.mHostId = hostId
        // A card needs both a stored name and a stored zone; a card with only one of them gets the
        // default city.
        if (cityTimezone.isNullOrEmpty() || cityName.isNullOrEmpty()) {
            val defaultCityId = DefaultCityConfig.getDefaultCityId(context)
            fillDefaultCity(context, cyroTiaModel, defaultCityId)
            // A default city that is not found leaves no zone, and so no offset text.
            val timeOffsetString = cyroTiaModel.mTimeZone?.let { CityUtils.getTimeOffsetString(it, "") }
            cyroTiaModel.mTimeZoneOffsetTime = timeOffsetString
        } else {
            // If this lookup fails, the name and zone stay null, but the offset is still built
            // from the stored zone.
            fillDefaultCity(context, cyroTiaModel, cityId!!)
            val timeOffsetString = CityUtils.getTimeOffsetString(cityTimezone, "")
            cyroTiaModel.mTimeZoneOffsetTime = timeOffsetString
        }
        // The current time in ms followed by an unpadded random number from 0 to 9999; for
        // example, 123456 ms and a random 42 give "12345642".
        cyroTiaModel.mChangeValue = "${System.currentTimeMillis()}${Random().nextInt(10000)}"
        // The color comes from couiColorPrimary on a wrapper of the application context with
        // AppNoTitleTheme, after ThemeManager has applied its theme to that wrapper.
        val themeContext = ContextThemeWrapper(context.applicationContext, ThemeResources.AppNoTitleTheme)
        ThemeManager.getInstance().applyTheme(themeContext)
        cyroTiaModel.mThemeColor = ColorResolver.getAttrColor(themeContext, AttrResources.couiColorPrimary)
        Logger.debug(TAG, "getCyroTiaData cyroTiaModel=$cyroTiaModel")
        return cyroTiaModel
    }

    /**
     * Fills the model for whatever city id it is given. The id is stored even when the lookup
     * fails, and in that case the name and zone keep their previous values.
     */
    private fun fillDefaultCity(context: Context, cyroTiaModel: DialClockModel, defaultCityId: String) {
        val cityInfo: CityInfo? =
            CityUtils.findCityByIdAndLocale(context, defaultCityId, cyroTiaModel.mLocale)
        cyroTiaModel.mCityId = defaultCityId
        if (cityInfo != null) {
            cyroTiaModel.mCityName = cityInfo.cityName
            cyroTiaModel.mTimeZone = cityInfo.timezone
        }
        Logger.debug(TAG, "getDefaultCityData cyroTiaModel=$cyroTiaModel")
    }

    /**
     * Builds one model per city from CityUtils, capped at 3 cities on OS version 14 and 4
     * otherwise. Card ids and time fields are left unset, and the offset comes from
     * getTimeOffsetLabel, not from the per-card offset string.
     */
    fun getWorldClockCities(context: Context): ArrayList<DialClockModel> {
        val cityList: MutableList<CityInfo> =
            CityUtils.getAllCitiesLimit(context, if (VersionUtils.getOsVersion() == 14) 3 else 4)
        val worldClockList = ArrayList<DialClockModel>()
        worldClockList.clear()
        Logger.info("DialWorldClockView", "cityList:" + cityList.size)
        for (cityInfo: CityInfo in cityList) {
            val cyroTiaModel = DialClockModel()
            cyroTiaModel.mLocale = Locale.getDefault()
            cyroTiaModel.mCityId = cityInfo.cityId.toString()
            cyroTiaModel.mCityName = cityInfo.cityName
            cyroTiaModel.mTimeZone = cityInfo.timezone
            cyroTiaModel.mTimeZoneOffsetTime = CityUtils.getTimeOffsetLabel(cityInfo.timezone)
            cyroTiaModel.mChangeValue = "${System.currentTimeMillis()}${Random().nextInt(10000)}"
            val themeContext = ContextThemeWrapper(context.applicationContext, ThemeResources.AppNoTitleTheme)
            ThemeManager.getInstance().applyTheme(themeContext)
            cyroTiaModel.mThemeColor = ColorResolver.getAttrColor(themeContext, AttrResources.couiColorPrimary)
            worldClockList.add(cyroTiaModel)
        }
        return worldClockList
    }

    /**
     * Get all prefs of the dial clock pref file.
     *
     * @param context refresh context.
     * @return map of all entries in the pref file.
     */
    fun getAllPrefs(context: Context): Map<String, *> {
        return PrefUtils.getAllPrefs(context, PREF_FILE_NAME)
    }

    /**
     * The key comes from the type, id and host decoded from the code itself, so saving again for
     * the same card overwrites the old entry.
     */
    fun saveWidgetCode(context: Context, widgetCode: String) {
        PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_WIDGET_CODE, getCardType(widgetCode), getCardId(widgetCode), getHostId(widgetCode)), widgetCode)
    }

    /**
     * Writes the model's city id, name and zone under its card's keys, which are exactly what
     * getCyroTiaData reads back. The widget code key is left as it is.
     */
    internal fun saveCyroTiaData(context: Context, cyroTiaModel: DialClockModel) {
        Logger.debug(TAG, "saveCyroTiaData cyroTiaModel=$cyroTiaModel")
        PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_ID, cyroTiaModel.mCardType, cyroTiaModel.mCardID, cyroTiaModel.mHostId), cyroTiaModel.mCityId)
        PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_NAME, cyroTiaModel.mCardType, cyroTiaModel.mCardID, cyroTiaModel.mHostId), cyroTiaModel.mCityName)
        PrefUtils.saveString(context, PREF_FILE_NAME, buildPrefKey(
            PREF_KEY_PREVIOUS_CITY_TIMEZONE, cyroTiaModel.mCardType, cyroTiaModel.mCardID, cyroTiaModel.mHostId), cyroTiaModel.mTimeZone)
    }


    /**
     * Fills in the hour (0-23), minute, second and millisecond of the current moment in the
     * model's zone. A null or empty zone uses the device default, and TimeZone.getTimeZone returns
     * GMT for an id it does not recognise.
     */
    fun updateTimeFields(cyroTiaModel: DialClockModel) {
        if (calendar == null) {
            calendar = Calendar.getInstance()
        }
        if (calendar != null) {
            if (TextUtils.isEmpty(
                    cyroTiaModel.mTimeZone
                )
            ) {
                calendar!!.timeZone = TimeZone.getDefault()
            } else {
                calendar!!.timeZone =
                    TimeZone.getTimeZone(cyroTiaModel.mTimeZone)
            }
            calendar!!.timeInMillis = System.currentTimeMillis()
            cyroTiaModel.mHour = calendar!![Calendar.HOUR_OF_DAY]
            cyroTiaModel.mMinute = calendar!![Calendar.MINUTE]
            cyroTiaModel.mSecond = calendar!![Calendar.SECOND]
            cyroTiaModel.mMilliSecond = calendar!![Calendar.MILLISECOND]
        }
    }

    /**
     * Returns true outside the 06:00-17:59 range, judged by mHour: hour 5 or 18 gives true, hour 6
     * or 17 gives false. updateTimeFields should run first so that mHour is current.
     */
    internal fun getDeepColor(cyroTiaModel: DialClockModel): Boolean {
        val bright = 6
        val dark = 18
        val isDay = cyroTiaModel.mHour in bright until dark
        if (isDay) {
            Logger.debug(TAG, "judgeShowDarkColor is day")
        } else {
            Logger.debug(TAG, "judgeShowDarkColor is night")
        }
        return !isDay
    }

    /**
     * For example, key dial_clock_city_id with type 2, id 7 and host 1 gives
     * "dial_clock_city_id_2_7_1".
     */
    private fun buildPrefKey(key: String, cardType: Int, cardId: Int, hostId: Int): String {
        return "${key}_${cardType}_${cardId}_${hostId}"
    }

    /**
     * Removes every "key_" occurrence and joins the first three underscore-separated parts with &:
     * key dial_clock_widget_code and whole key "dial_clock_widget_code_2_7_1" give "2&7&1". Fewer
     * than three parts throw an index exception.
     */
    fun parseWidgetKey(key: String, wholeKey: String): String {
        val replace = wholeKey.replace("${key}_", "")
        val split = replace.split("_")
        return "${split[0]}&${split[1]}&${split[2]}"
    }
}
