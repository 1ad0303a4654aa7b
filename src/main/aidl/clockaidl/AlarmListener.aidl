package clockaidl;

import clockaidl.AlertInfo;

// Callback of a client registered through AlarmClockAidl.registerListener: gets each alert info that
// AlarmEngine dispatches, with its type (3 = the current ring woken up again).
interface AlarmListener {
    void onAlertInfo(in AlertInfo info, int type);
}
