/*
 * Pairs a deferred result with the lifecycle that started it.
 */
package app.spotify

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Deferred

data class DeferredWrapper<T>(
    val lifecycle: Lifecycle,
    val deferred: Deferred<T>
)
