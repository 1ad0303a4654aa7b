// Stand-in for the OplusTrack statistics SDK (com.oplus.statistics, vendor service): events and page
// visits are written to the log (tag "OplusTrack") instead of being uploaded.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {
    private static final String TAG = "OplusTrack";
    private static volatile boolean sInited;

    public static void init(Context context) {
        sInited = context != null;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void onCommon(Context context, String appId, String eventId, Map<String, String> params) {
        Log.i(TAG, "event app=" + appId + " id=" + eventId + " params=" + params);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "page resume " + (context == null ? "null" : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "page pause " + (context == null ? "null" : context.getClass().getSimpleName()));
    }
}
