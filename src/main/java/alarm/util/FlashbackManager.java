/*
 * Keeps a singleton map from key to Card, guarded by the instance lock, holding each card's texts,
 * colours, mode, showing flag and callback. Most setters create the card on first use through
 * card(), while getCard, isShowing, hasListener and removeFlashback only look. performLeftClick
 * and performRightClick fetch the callback under the lock and call it outside it, dispatching on
 * whether it is a FlashbackCallback or a Callback. unregister removes the whole card, whereas
 * removeFlashback only clears its showing flag.
 */
package alarm.util;

import java.util.HashMap;
import java.util.Map;

import log.Logger;

/**
 * The flashback cards of the stopwatch and the timer: the small card the system shows over other apps
 * while a stopwatch or timer runs, with the time, a title and two buttons. This manager keeps each
 * card's content and mode by key; the card's two buttons arrive through performLeftClick /
 * performRightClick and reach the owner's callback (onLeftButtonClick / onRightButtonClick, or the
 * stopwatch's onToggle / onCount).
 */
public final class FlashbackManager {
    private static final String TAG = "FlashbackManager";

    /**
     * Values stored in Card.mode; a new card starts at MODE_STOPPED.
     */
    public static final int MODE_STOPPED = 0;
    public static final int MODE_RUNNING = 1;
    public static final int MODE_PAUSED = 2;

    /** The stopwatch's card buttons: left toggles start/pause, right counts a lap or resets. */
    public interface Callback {
        void onToggle();

        void onCount();
    }

    /** The timer's card buttons. */
    public interface FlashbackCallback {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    /** One card's content. */
    public static final class Card {
        public String timeText;
        public String title;
        public String leftText;
        public int leftBgColor;
        public int leftTextColor;
        public String rightText;
        public int rightBgColor;
        public int rightTextColor;
        public int mode = MODE_STOPPED;
        public boolean showing;
        public boolean registered;
        /**
         * Typed Object because show accepts any callback; the click methods act only when it is
         * one of the two interfaces.
         */
        Object callback;
    }

    private static final FlashbackManager INSTANCE = new FlashbackManager();

    /**
     * A plain HashMap, so every access goes through the instance's synchronized methods or blocks.
     */
    private final Map<String, Card> cards = new HashMap<>();

    private FlashbackManager() {
    }

    public static FlashbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only called from synchronized methods, so the lock is already held; a missing key gets a
     * fresh card, so setters never see null.
     */
    private Card card(String key) {
        Card card = cards.get(key);
        if (card == null) {
            card = new Card();
            cards.put(key, card);
        }
        return card;
    }

    /** The card of key, or null if it has none. */
    public synchronized Card getCard(String key) {
        return cards.get(key);
    }

    /** The card of key may be shown (the owner's page or service is up). */
    public synchronized void register(String key) {
        // Creates the card if needed, so register may come before or after show.
        card(key).registered = true;
    }

    /** Drops the card of key and its callback. */
    public synchronized void unregister(String key) {
        // Removes mode, texts and callback together; a later setter starts over with a blank card.
        cards.remove(key);
    }

    public synchronized void setCallback(String key, Callback callback) {
        card(key).callback = callback;
    }

    public synchronized void setCallback(String key, FlashbackCallback callback) {
        // Either overload replaces an earlier callback of either type.
        card(key).callback = callback;
    }

    public synchronized boolean hasListener(String key) {
        Card card = cards.get(key);
        return card != null && card.callback != null;
    }

    /** Shows (or refreshes) the card of key with this content and buttons. */
    public synchronized void show(String key, String timeText, String title, String leftText, int leftBgColor,
            int leftTextColor, String rightText, int rightBgColor, int rightTextColor, Object callback) {
        Card card = card(key);
        card.timeText = timeText;
        card.title = title;
        card.leftText = leftText;
        card.leftBgColor = leftBgColor;
        card.leftTextColor = leftTextColor;
        card.rightText = rightText;
        card.rightBgColor = rightBgColor;
        card.rightTextColor = rightTextColor;
        // A null callback keeps the stored one, so refreshes may pass null; texts and colours are
        // always overwritten, null strings included.
        if (callback != null) {
            card.callback = callback;
        }
        card.showing = true;
        Logger.debug(TAG, "show " + key + " " + timeText);
    }

    public synchronized void putString(String key, String title) {
        card(key).title = title;
    }

    public synchronized void updateTime(String key, String timeText) {
        card(key).timeText = timeText;
    }

    public synchronized void setRunningMode(String key) {
        // Only the stored mode changes; texts and the showing flag stay as they were.
        card(key).mode = MODE_RUNNING;
    }

    public synchronized void setPausedMode(String key) {
        card(key).mode = MODE_PAUSED;
    }

    public synchronized void setStopped(String key) {
        card(key).mode = MODE_STOPPED;
    }

    public synchronized void notifyStopped(String key) {
        // Same as setStopped; showing and callback are left as they were.
        setStopped(key);
    }

    /** Hides the card of key; its callback stays for the next show. */
    public synchronized void removeFlashback(String key) {
        // No card is created for an unknown key, unlike the setters.
        Card card = cards.get(key);
        if (card != null) {
            card.showing = false;
        }
    }

    public synchronized boolean isShowing(String key) {
        Card card = cards.get(key);
        return card != null && card.showing;
    }

    /** The card's left button was pressed. */
    public void performLeftClick(String key) {
        Object callback;
        // The callback is copied under the lock and invoked after release, so it runs without
        // holding the manager's lock and other threads can update cards meanwhile.
        synchronized (this) {
            Card card = cards.get(key);
            callback = card == null ? null : card.callback;
        }
        // FlashbackCallback is tested first, so an object implementing both interfaces gets
        // onLeftButtonClick; an unknown key or other type does nothing.
        if (callback instanceof FlashbackCallback) {
            ((FlashbackCallback) callback).onLeftButtonClick();
        } else if (callback instanceof Callback) {
            ((Callback) callback).onToggle();
        }
    }

    /** The card's right button was pressed. */
    public void performRightClick(String key) {
        Object callback;
        synchronized (this) {
            Card card = cards.get(key);
            callback = card == null ? null : card.callback;
        }
        // The right button maps to onRightButtonClick or, for the stopwatch interface, to onCount.
        if (callback instanceof FlashbackCallback) {
            ((FlashbackCallback) callback).onRightButtonClick();
        } else if (callback instanceof Callback) {
            ((Callback) callback).onCount();
        }
    }
}
