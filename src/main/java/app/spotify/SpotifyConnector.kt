/*
 * Keeps one process-wide media browser connection through MediaBrowserManager and relays its
 * session events to weakly held PlaybackCallback listeners. On connect, the on-demand flag is
 * seeded from the playback state extras and controllerCallback is registered on the controller.
 * Metadata and state changes then fan out to listeners. A dead binder, a destroyed session, an
 * error state or an offline-mode extra all lead to disconnect, which drops every listener and
 * resets the flag.
 */
package app.spotify

import media.ConnectCallback
import media.MediaBrowserManager
import media.PlaybackCallback
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import event.EventDispatcher
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.jvm.JvmStatic
import log.Logger

class SpotifyConnector {
    /**
     * The synchronized lazy makes concurrent first calls build only one connector, and getDefault
     * exposes it statically to Java.
     */
    companion object {
        private const val TAG = "SpotifyConnector"

        @JvmStatic
        fun getDefault(): SpotifyConnector {
            return instance
        }

        private val instanceLazy: Lazy<SpotifyConnector> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SpotifyConnector()
        }

        val instance: SpotifyConnector
            get() = instanceLazy.value
    }

    /**
     * Null before connecting, after disconnect, or when the state or its extras were missing; only
     * this class writes it.
     */
    var onDemandEnabled: Boolean? = null
        private set

    /**
     * Receives each listener's WeakReference after the listener is garbage collected, so
     * registerPlayCallback can purge stale entries.
     */
    private val referenceQueue: ReferenceQueue<PlaybackCallback> by lazy { ReferenceQueue() }

    /**
     * Weak references let listeners be collected without unregistering; the concurrent deque lets
     * the unsynchronized notify methods iterate while entries are added or removed.
     */
    private val callbackList: ConcurrentLinkedDeque<WeakReference<PlaybackCallback>> by lazy {
        ConcurrentLinkedDeque()
    }

    /**
     * A single instance, so disconnect unregisters exactly the object that was registered on
     * connect.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        // The connection is torn down and listeners are cleared without receiving any callback.
        override fun binderDied() {
            super.binderDied()
            Logger.debug(TAG, "media controller binder died!")
            this@SpotifyConnector.disconnect()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            Logger.debug(TAG, "media controller metadata changed!")
            notifyMetadataChanged(metadata)
        }

        override fun onPlaybackStateChanged(playbackStateCompat: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(playbackStateCompat)
            Logger.debug(TAG, "media controller playback state changed: ${playbackStateCompat?.state}")
            playbackStateCompat ?: return
            // An error state or an offline-mode extra ends the connection instead of reaching
            // listeners; otherwise listeners get the state first, then the on-demand flag is
            // compared.
            if (PlaybackStateCompat.STATE_ERROR == playbackStateCompat.state) {
                disconnect()
            } else {
                val extras = playbackStateCompat.extras
                if (extras?.getBoolean("com.spotify.music.extra.OFFLINE_MODE") == true) {
                    disconnect()
                } else {
                    notifyPlaybackStateChanged(playbackStateCompat)
                    notifyCanPlayOnDemandChanged(playbackStateCompat)
                }
            }
        }

        // Handled the same way as a dead binder.
        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
            Logger.debug(TAG, "media controller session destroyed!")
            this@SpotifyConnector.disconnect()
        }

        override fun onAudioInfoChanged(info: MediaControllerCompat.PlaybackInfo?) {
            super.onAudioInfoChanged(info)
            Logger.debug(TAG, "onAudioInfoChanged ${info}")
        }
    }

    /**
     * Always opens a new connection, unlike requestMediaController, which first reuses an existing
     * one.
     */
    fun connectMediaController(
        context: Context,
        onBrowserCallBack: (MediaBrowserCompat?) -> Unit,
        onControllerCallBack: (MediaControllerCompat?) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        connectMediaBrowser(context, onBrowserCallBack, onControllerCallBack, onFailure)
    }

    private fun connectMediaBrowser(
        context: Context,
        onBrowserCallBack: (MediaBrowserCompat?) -> Unit,
        onControllerCallBack: (MediaControllerCompat?) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        MediaBrowserManager.getInstance().connect(context, object : ConnectCallback {
            override fun onConnected(
                mediaBrowserCompat: MediaBrowserCompat?,
                mediaControllerCompat: MediaControllerCompat?,
            ) {
                Logger.debug(TAG, "mbs connect success")
                // The flag is seeded before the callback is registered, so a later state posts an
                // event only if it differs from the state seen at connect. Example: connecting
                // with ON_DEMAND_ENABLED true sets true silently; a later state with false posts
                // false.
                initDemandEnabled(mediaControllerCompat?.playbackState)
                mediaControllerCompat?.registerCallback(
                    controllerCallback
                )
                onBrowserCallBack.invoke(mediaBrowserCompat)
                onControllerCallBack.invoke(mediaControllerCompat)
            }

            override fun onFailure(throwable: Throwable?) {
                Logger.warn(TAG, "mbs connect fail:" + throwable?.printStackTrace())
                // onFailure runs only for a non-null throwable; with null, the caller gets no
                // callback at all.
                throwable?.let { onFailure.invoke(it) }
            }
        }, true)
    }

    /**
     * Also reached from controllerCallback. Every listener is cleared, so each must register again
     * after reconnecting, and the flag is reset without posting an event. controllerCallback is
     * unregistered from the current controller before the manager disconnects.
     */
    fun disconnect() {
        Logger.debug(TAG, "disconnect spotify")
        callbackList.clear()
        onDemandEnabled = null
        getMediaController()?.unregisterCallback(controllerCallback)
        MediaBrowserManager.getInstance().disconnect()
    }

    /**
     * Synchronized with unregisterPlayCallback, so purging, the duplicate check and the add happen
     * as one step.
     */
    @Synchronized
    fun registerPlayCallback(listener: PlaybackCallback) {
        // drop references whose callbacks have already been collected
        var reference: Reference<out PlaybackCallback>? = referenceQueue.poll()
        while (reference != null) {
            callbackList.remove(reference)
            reference = referenceQueue.poll()
        }
        // The comparison is by identity: registering the same listener twice keeps one entry and
        // logs a warning.
        for (ref in callbackList) {
            if (ref.get() === listener) {
                Logger.warn(TAG, "the listener is registed!")
                return
            }
        }
        val ref = WeakReference(listener, referenceQueue)
        callbackList.add(ref)
        Logger.debug(TAG, "registerPlayCallback:${callbackList.size}")
    }

    @Synchronized
    fun unregisterPlayCallback(listener: PlaybackCallback) {
        Logger.debug(TAG, "unregisterPlayCallback:${callbackList.size}")
        for (ref in callbackList) {
            if (ref.get() === listener) {
                callbackList.remove(ref)
                Logger.debug(TAG, "unregisterPlayCallback remove end:${callbackList.size}")
                return
            }
        }
    }

    /**
     * When already connected, the callbacks run at once with the manager's current browser and
     * controller, and nothing new is registered. Otherwise a connection is started; on failure
     * both callbacks get null before onFailure.
     */
    fun requestMediaController(
        context: Context,
        onBrowserCallBack: (MediaBrowserCompat?) -> Unit = {},
        onControllerCallBack: (MediaControllerCompat?) -> Unit = {},
        onFailure: (Throwable) -> Unit = {},
    ) {
        if (MediaBrowserManager.getInstance().isConnected()) {
            Logger.debug(TAG, "requestMediaController is connected!")
            onBrowserCallBack.invoke(MediaBrowserManager.getInstance().getMediaBrowser())
            onControllerCallBack.invoke(MediaBrowserManager.getInstance().getMediaController())
        } else {
            Logger.debug(TAG, "requestMediaController connect")
            connectMediaController(context, onBrowserCallBack, onControllerCallBack) { throwable ->
                invokeAllCallbacks(onBrowserCallBack, onControllerCallBack, onFailure, throwable)
            }
        }
    }

    /**
     * Callers waiting for a browser or controller are answered with null before the error arrives.
     */
    private fun invokeAllCallbacks(
        onBrowserCallBack: (MediaBrowserCompat?) -> Unit,
        onControllerCallBack: (MediaControllerCompat?) -> Unit,
        onFailure: (Throwable) -> Unit,
        throwable: Throwable,
    ) {
        onBrowserCallBack.invoke(null)
        onControllerCallBack.invoke(null)
        onFailure.invoke(throwable)
    }

    /**
     * Listeners already collected but not yet purged have a null referent and are skipped.
     */
    private fun notifyMetadataChanged(metaData: MediaMetadataCompat?): Unit {
        callbackList.forEach {
            it.get()?.onMetadataChanged(metaData)
        }
    }

    private fun notifyPlaybackStateChanged(stateCompat: PlaybackStateCompat): Unit {
        callbackList.forEach {
            it.get()?.onPlaybackStateChanged(stateCompat)
        }
    }
    /**
     * Bundle.getBoolean gives false for a missing key, so isEnabled is null only when extras are
     * absent, and a null never overwrites the flag. Example: from null, true posts true; true
     * again posts nothing.
     */
    private fun notifyCanPlayOnDemandChanged(playbackStateCompat: PlaybackStateCompat?): Unit {
        val isEnabled: Boolean? = run {
            val extras = playbackStateCompat?.extras
            if (playbackStateCompat != null && extras != null) {
                extras.getBoolean("com.spotify.music.extra.ON_DEMAND_ENABLED")
            } else {
                null
            }
        }
        Logger.debug(TAG, "notifyCanPlayOnDemandChanged: $isEnabled")
        if (isEnabled != null && onDemandEnabled != isEnabled) {
            onDemandEnabled = isEnabled
            EventDispatcher.getInstance()
                .post("spotify_user_capabilities_changed", isEnabled)
        }
    }

    /**
     * Sets the flag directly, even to null, and posts no event; later changes are compared against
     * it.
     */
    private fun initDemandEnabled(playbackStateCompat: PlaybackStateCompat?) {
        val value: Boolean? = run {
            val extras = playbackStateCompat?.extras
            if (playbackStateCompat != null && extras != null) {
                extras.getBoolean("com.spotify.music.extra.ON_DEMAND_ENABLED")
            } else {
                null
            }
        }
        Logger.debug(TAG, "initDemandEnabled: $value")
        onDemandEnabled = value
    }

    /**
     * Both getters return whatever the manager currently holds.
     */
    fun getMediaBrowser(): MediaBrowserCompat? = MediaBrowserManager.getInstance().getMediaBrowser()

    fun getMediaController(): MediaControllerCompat? = MediaBrowserManager.getInstance().getMediaController()
}
