// Stand-in for the device maker's smart-cover (device case) SDK: the callback the case manager calls when the
// cover is closed (state 1) or opened (state 0).
package com.oplus.hardware.devicecase;

public class OplusDeviceCaseStateCallback {
    public void onStateChanged(int state) {
    }
}
