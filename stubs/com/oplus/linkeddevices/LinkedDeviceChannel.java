// Stand-in for the channel to the linked devices (watch, car ...) that the vendor's device-link
// service provides: it keeps, per alarm, the last state pushed, as a linked device would hold it.
package com.oplus.linkeddevices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LinkedDeviceChannel {
    /** A linked device's copy of one alarm. */
    public static final class AlarmState {
        public final boolean enabled;
        public final int status;
        public final int enableAssociate;
        public final int source;

        AlarmState(boolean enabled, int status, int enableAssociate, int source) {
            this.enabled = enabled;
            this.status = status;
            this.enableAssociate = enableAssociate;
            this.source = source;
        }
    }

    private static final Map<Long, AlarmState> DEVICE_ALARMS = new ConcurrentHashMap<>();

    private LinkedDeviceChannel() {
    }

    public static void push(long alarmId, boolean enabled, int status, int enableAssociate, int source) {
        DEVICE_ALARMS.put(alarmId, new AlarmState(enabled, status, enableAssociate, source));
    }

    /** The device's copy of the alarm, null if none was pushed. */
    public static AlarmState getDeviceAlarm(long alarmId) {
        return DEVICE_ALARMS.get(alarmId);
    }
}
