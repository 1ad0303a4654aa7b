// Stand-in for the device maker's smart-cover (device case) service: keeps the registered callbacks and tells
// them each cover state change, on the executor each was registered with.
package com.oplus.hardware.devicecase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class OplusDeviceCaseManager {
    private static final OplusDeviceCaseManager INSTANCE = new OplusDeviceCaseManager();
    private final Map<OplusDeviceCaseStateCallback, Executor> mCallbacks = new LinkedHashMap<>();
    private int mState;

    public static OplusDeviceCaseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(Executor executor, OplusDeviceCaseStateCallback callback) {
        mCallbacks.put(callback, executor);
    }

    public synchronized void unregisterCallback(OplusDeviceCaseStateCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The cover moved: 1 closed, 0 open. */
    public synchronized void setState(int state) {
        mState = state;
        for (Map.Entry<OplusDeviceCaseStateCallback, Executor> e : mCallbacks.entrySet()) {
            OplusDeviceCaseStateCallback cb = e.getKey();
            e.getValue().execute(() -> cb.onStateChanged(state));
        }
    }

    public synchronized int getState() {
        return mState;
    }
}
