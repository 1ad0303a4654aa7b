/*
 * Each shown subclass builds a new Intent on every call.
 */
package com.oplus.alarmclock.mba

import android.content.Intent

/** An app the widget opens: the intent that must resolve for the app to be there. */
abstract class AppCheck {
    abstract fun intent(): Intent
}
