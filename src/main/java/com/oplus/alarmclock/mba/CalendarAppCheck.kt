/*
 * No package is set, so any app declaring this category can match.
 */
package com.oplus.alarmclock.mba

import android.content.Intent

/** The calendar app (MAIN + APP_CALENDAR). */
class CalendarAppCheck : AppCheck() {
    override fun intent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR)
}
