/*
 * Runs a loader as an async coroutine in the owner's lifecycleScope, on Dispatchers.IO by default,
 * and returns its Deferred with the owner's lifecycle; lifecycleAsyncSuspend accepts a suspending
 * loader.
 */
package app.spotify

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

fun <T> LifecycleOwner.lifecycleAsync(
    context: CoroutineContext = Dispatchers.IO,
    loader: () -> T
): DeferredWrapper<T> = DeferredWrapper(lifecycle, lifecycleScope.async(context) { loader.invoke() })

fun <T> LifecycleOwner.lifecycleAsyncSuspend(
    context: CoroutineContext = Dispatchers.IO,
    loader: suspend () -> T
): DeferredWrapper<T> = DeferredWrapper(lifecycle, lifecycleScope.async(context) { loader.invoke() })
