/*
 * Data class equality makes keys built from the same mutex equal, so withReentrantLock finds its
 * marker.
 */
package com.moloco.sdk.internal.utils

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex

@StabilityInferred(parameters = 0)
internal data class ReentrantMutexContextKey(val mutex: Mutex) : CoroutineContext.Key<ReentrantMutexContextElement>
