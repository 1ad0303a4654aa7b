// Stand-in for the maker's device-case (smart cover) SDK callback.
package com.oplus.hardware.devicecase;

public class OplusDeviceCaseStateCallback {
    /** 1 closed cover, 0 open. */
    public void onStateChanged(int state) {
    }
}
