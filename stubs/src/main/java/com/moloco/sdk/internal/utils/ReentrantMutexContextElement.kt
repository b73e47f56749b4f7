// Plain stand-in for the Moloco SDK's reentrant-mutex context element (an ad SDK): marks a held mutex.
package com.moloco.sdk.internal.utils

import kotlin.coroutines.AbstractCoroutineContextElement

internal class ReentrantMutexContextElement(override val key: ReentrantMutexContextKey) : AbstractCoroutineContextElement(key)
