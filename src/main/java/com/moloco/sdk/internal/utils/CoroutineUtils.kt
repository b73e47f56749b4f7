/*
 * Coroutine helpers: a mutex lock that a coroutine may re-enter while it already holds the lock,
 * and a launch that discards the returned Job.
 */
package com.moloco.sdk.internal.utils

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Locks the mutex unless the current coroutine context already holds it
internal suspend fun <T> Mutex.withReentrantLock(block: suspend () -> T): T {
    val key = ReentrantMutexContextKey(this)
    // The marker element is in the holder's context, so a nested call returns block() directly
    // instead of suspending on a Mutex it already holds.
    if (coroutineContext[key] != null) return block()
    return withContext(ReentrantMutexContextElement(key)) {
        withLock { block() }
    }
}

internal fun CoroutineScope.launchAndForget(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) {
    launch(context, start, block)
}
