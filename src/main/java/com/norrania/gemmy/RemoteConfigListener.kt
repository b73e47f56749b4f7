/*
 * A fetch calls exactly one: onSuccess with the response, or logFetchError with the message.
 */
package com.norrania.gemmy

/** Receives the result of a remote-config fetch. */
interface RemoteConfigListener {
    fun onSuccess(o: Any?)
    fun logFetchError(message: String)
}
