package com.oplus.alarmclock.globalclock

import android.app.IntentService
import android.content.Intent
import app.clock.ui.CityUtils

/** Started at boot until the default cities are set: sets them (CityUtils.addDefaultCity) off the main thread. */
class DefaultCityInitService : IntentService("DefaultCityInitService") {
    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        CityUtils.addDefaultCity(applicationContext)
    }
}
