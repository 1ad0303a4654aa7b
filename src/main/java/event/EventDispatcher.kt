package event

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process event bus: post(event, value) hands the value to every observer of that event on the
 * main thread.
 */
class EventDispatcher private constructor() {
    companion object {
        private val INSTANCE by lazy { EventDispatcher() }

        fun getInstance(): EventDispatcher = INSTANCE
    }

    private val observers = ConcurrentHashMap<String, CopyOnWriteArrayList<(Any?) -> Unit>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun observe(event: String, observer: (Any?) -> Unit) {
        observers.getOrPut(event) { CopyOnWriteArrayList() }.add(observer)
    }

    fun removeObserver(event: String, observer: (Any?) -> Unit) {
        observers[event]?.remove(observer)
    }

    fun post(event: String, value: Any?) {
        val list = observers[event] ?: return
        mainHandler.post { list.forEach { it(value) } }
    }
}
