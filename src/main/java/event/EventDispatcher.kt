/*
 * Name-keyed publish and subscribe. subscribe and unsubscribe edit a synchronized map of lambda
 * lists, and post copies the current list and runs it on the main looper.
 */
package event

import android.os.Handler
import android.os.Looper

/** In-process events by name: post delivers the value to each subscriber of that name on the main thread. */
class EventDispatcher private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val subscribers = HashMap<String, MutableList<(Any) -> Unit>>()

    @Synchronized
    fun subscribe(event: String, subscriber: (Any) -> Unit) {
        subscribers.getOrPut(event) { ArrayList() }.add(subscriber)
    }

    @Synchronized
    fun unsubscribe(event: String, subscriber: (Any) -> Unit) {
        // Removal works by equality, so the same lambda instance that was given to subscribe must
        // be passed here.
        subscribers[event]?.remove(subscriber)
    }

    fun post(event: String, value: Any) {
        // The copy is taken under the lock, so a subscriber added after post misses this value. An
        // event name with no subscribers queues nothing.
        val list = synchronized(this) { subscribers[event]?.toList() } ?: return
        handler.post { list.forEach { it(value) } }
    }

    companion object {
        private val instance = EventDispatcher()

        fun getInstance(): EventDispatcher = instance
    }
}
