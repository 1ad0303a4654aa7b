/*
 * Extension functions that gate reading the call state and registering a PhoneStateListener on
 * AlarmActionDispatcher.isAndroidS(). Before S they call TelephonyManager directly.
 */
package alarm.util

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import log.Logger

/**
 * From Android S the callState getter is never read and 0 (CALL_STATE_IDLE) is returned.
 */
fun TelephonyManager.getCallStateSafe(): Int {
    return if (!AlarmActionDispatcher.isAndroidS()) {
        callState
    } else {
        0
    }
}

/**
 * From Android S the listener is never registered; only a log line is written.
 */
fun TelephonyManager.listenSafe(listener: PhoneStateListener, flag: Int) {
    if (!AlarmActionDispatcher.isAndroidS()) {
        listen(listener, flag)
    } else {
        Logger.info("PhonyManagerExtension", "S do not invoke listen!")
    }
}
