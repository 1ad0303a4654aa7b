package com.coloros.widget.smallweather;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.widget.WidgetStartUtils;

public class BroadcastIntentService extends IntentService {
    public BroadcastIntentService() {
        super("BroadcastIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The intent is never read, so
     * a null intent is handled like any other.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // The obfuscated steps of this body (widget broadcast, alarm fix, clock widget refresh) are those of
        // WidgetStartUtils.handleWidgetStart, in the same order.
        WidgetStartUtils.handleWidgetStart(getApplicationContext(), true);
    }
}
