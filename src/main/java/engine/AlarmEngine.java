/*
 * A process-wide singleton that keeps the listeners registered by bound clients in a
 * RemoteCallbackList and pushes AlertInfo objects to them. Clients add themselves through
 * registerListener. buildAlertInfo packs an alert's fields, and dispatchAlertInfo sends them with
 * a type. unbindChannel clears every listener, whatever channel name it is given. syncSource is a
 * shared static field that other code sets and reads.
 */
package engine;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import clockaidl.AlarmListener;
import clockaidl.AlertInfo;
import kotlin.Triple;
import log.Logger;

/**
 * The alert side of the AIDL service: the listeners of bound clients and the alert infos sent to
 * them.
 */
public class AlarmEngine {
    private static final String TAG = "AlarmEngine";
    private static final AlarmEngine INSTANCE = new AlarmEngine();

    /** Where the next sync to the linked devices comes from (2 = a cancelled snooze). */
    public static int syncSource = 0;

    private final RemoteCallbackList<AlarmListener> listeners = new RemoteCallbackList<>();

    public static AlarmEngine getInstance() {
        return INSTANCE;
    }

    public void registerListener(AlarmListener listener) {
        listeners.register(listener);
    }

    /** The clients of a channel went away: their listeners are dropped; they register again on bind. */
    public void unbindChannel(String channelName) {
        Logger.info(TAG, "unbindChannel " + channelName);
        // kill() would refuse every later register; the list is emptied instead.
        for (int i = listeners.getRegisteredCallbackCount() - 1; i >= 0; i--) {
            listeners.unregister(listeners.getRegisteredCallbackItem(i));
        }
    }

    /** triple: (garb alarm, snooze minutes, snooze times). */
    public AlertInfo buildAlertInfo(long scheduleId, String label, long time, int remainingSnoozeCount,
                                    Triple<Boolean, Integer, Integer> triple) {
        // Example: Triple(true, 5, 3) gives an info whose first flag is true, with 5 minutes and 3
        // times.
        return new AlertInfo(scheduleId, label, time, remainingSnoozeCount, triple.getFirst(),
                triple.getSecond(), triple.getThird());
    }

    /** Sends the alert info with its type to every registered listener. */
    public void dispatchAlertInfo(Context context, AlertInfo info, int type) {
        // beginBroadcast takes a snapshot of the list. The finally must call finishBroadcast after
        // every begin, or the next beginBroadcast throws.
        int n = listeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    listeners.getBroadcastItem(i).onAlertInfo(info, type);
                } catch (RemoteException e) {
                    Logger.error(TAG, "dispatchAlertInfo " + e.getMessage());
                }
            }
        } finally {
            listeners.finishBroadcast();
        }
    }
}
