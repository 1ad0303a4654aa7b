/*
 * refresh rebuilds the text from the default locale, the time zone and the current time. Nothing
 * calls it by itself, so callers must call it when these change.
 */
package com.oplus.alarmclock.mvvm.worldclock

import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Holds the dial's message line: today's date and the local time zone, e.g. "Tue, Dec 15 GMT+08:00". */
class WorldClockViewModel : ViewModel() {
    private val titleText = MutableLiveData<String>()

    init {
        refresh()
    }

    fun getTitleText(): LiveData<String> = titleText

    fun refresh() {
        val locale = Locale.getDefault()
        val date = DateFormat.format(DateFormat.getBestDateTimePattern(locale, "EEEMMMd"), Date()).toString()
        val zone = TimeZone.getDefault()
        // The daylight-saving short name is chosen when daylight time is in effect now.
        titleText.value = date + " " + zone.getDisplayName(zone.inDaylightTime(Date()), TimeZone.SHORT, locale)
    }
}
