// Stand-in for the COUI SDK's COUISearchBar (vendor UI library): a search field; its state listener
// (obfuscated g_2.a(oldState, newState)) hears when the bar opens (1) or closes (0).
package com.coui.appcompat.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class COUISearchBar extends SearchView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;

    /** Search bar state change. */
    public interface g_2 {
        void a(int oldState, int newState);
    }

    private g_2 stateListener;
    private int state = STATE_NORMAL;

    public COUISearchBar(Context context) {
        super(context);
        init();
    }

    public COUISearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnSearchClickListener(v -> changeState(STATE_EDIT));
        setOnCloseListener(() -> {
            changeState(STATE_NORMAL);
            return false;
        });
    }

    /** Registers the state listener. */
    public void d0(g_2 listener) {
        stateListener = listener;
    }

    public int getSearchState() {
        return state;
    }

    public void changeState(int newState) {
        int old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (stateListener != null) {
            stateListener.a(old, newState);
        }
    }
}
