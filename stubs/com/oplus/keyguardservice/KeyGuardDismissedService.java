// Stand-in for the launcher's keyguard service (com.oplus.launcher): the alarm screen binds it and sends
// what=1 (arg1 1: dismiss the keyguard, the user is closing the alarm) and what=2 (the alarm screen is gone).
// It keeps the keyguard state those messages ask for.
package com.oplus.keyguardservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class KeyGuardDismissedService extends Service {
    /** True after a dismiss request until the alarm screen reports it is gone. */
    public static volatile boolean sDismissRequested;
    public static volatile int sLastWhat;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            sLastWhat = msg.what;
            if (msg.what == 1) {
                sDismissRequested = msg.arg1 == 1;
            } else if (msg.what == 2) {
                sDismissRequested = false;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
