/*
 * Handler subclass whose final handleMessage looks up the weakly held owner and passes the message
 * on only while that owner is still reachable.
 */
package alarm.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep a fragment, receiver or
 * service alive. Subclasses override handleMessage(Message, T); messages that arrive after the owner
 * is gone are dropped.
 */
public class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(T owner) {
        // Uses the calling thread's looper, or the main looper when that thread has none, instead
        // of failing.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }

    public WeakReferenceHandler(T owner, Looper looper) {
        super(looper);
        reference = new WeakReference<>(owner);
    }

    /**
     * May return null once the owner has been collected.
     */
    public T getOwner() {
        return reference.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(msg, owner);
        }
    }

    /** Handles msg for the live owner. */
    public void handleMessage(Message msg, T owner) {
    }
}
