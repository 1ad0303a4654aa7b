/*
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, and stops when none
 * are left; each start adds the defaults first and then updates the flags.
 */
package com.oplus.alarmclock.globalclock

import android.app.IntentService
import android.content.Intent
import app.clock.ui.CityUtils

/**
 * Started at boot until the default cities are set: sets them off the main thread and hides the region variants
 * of paired cities, as the world clock page does on its first start.
 */
class DefaultCityInitService : IntentService("DefaultCityInitService") {
    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        CityUtils.addDefaultCity(applicationContext)
        CityUtils.updateCityFlags(applicationContext)
    }
}
