/*
 * Abstract base that exposes the include's toolbar as a final field, filled once by the concrete
 * binding's constructor.
 */
package com.oplus.alarmclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.coui.appcompat.toolbar.COUIToolbar;

/**
 * Binding for stopwatch_main_include, the stopwatch page's toolbar.
 */
public abstract class StopwatchMainIncludeBinding extends ViewDataBinding {

    @NonNull
    public final COUIToolbar toolbar;

    /**
     * The arguments go unchanged to ViewDataBinding, and the toolbar is kept.
     */
    public StopwatchMainIncludeBinding(Object _bindingComponent, View _root, int _localFieldCount, COUIToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }
}
