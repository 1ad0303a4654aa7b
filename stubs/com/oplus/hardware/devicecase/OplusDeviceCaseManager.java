// Stand-in for the maker's device-case (smart cover) manager: keeps callbacks and passes state changes to them.
package com.oplus.hardware.devicecase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class OplusDeviceCaseManager {
    private final Map<OplusDeviceCaseStateCallback, Executor> callbacks = new LinkedHashMap<>();

    public synchronized void registerCallback(Executor executor, OplusDeviceCaseStateCallback callback) {
        callbacks.put(callback, executor);
    }

    public synchronized void unregisterCallback(OplusDeviceCaseStateCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized void notifyStateChanged(int state) {
        for (Map.Entry<OplusDeviceCaseStateCallback, Executor> e : callbacks.entrySet()) {
            e.getValue().execute(() -> e.getKey().onStateChanged(state));
        }
    }
}
