/*
 * Only an action is set; any app handling it matches.
 */
package com.oplus.alarmclock.mba

import android.content.Intent

/** The weather app (action com.oplus.action.oplusWeather). */
class WeatherAppCheck : AppCheck() {
    override fun intent(): Intent = Intent("com.oplus.action.oplusWeather")
}
