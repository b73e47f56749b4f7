/*
 * Reads the remote_config node from Firebase once and turns its children into RemoteConfig objects
 * by passing their raw values through Gson as JSON. It then reports either a RemoteConfigResponse
 * or an error message to the listener.
 */
package com.norrania.gemmy

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Fetches the remote configs (the "remote_config" list in Firebase) and hands them to a [RemoteConfigListener]. */
object FirebaseDataFetcher {
    fun fetchRemoteConfig(listener: RemoteConfigListener) {
        // get() reads the node once and does not keep listening for later changes, so each call
        // makes a new read.
        FirebaseDatabase.getInstance().getReference("remote_config").get()
            .addOnSuccessListener { snapshot ->
                val type = object : TypeToken<List<RemoteConfig>>() {}.type
                // A missing node reads as no configs; each child is one config.
                val configs = if (snapshot.exists()) Gson().fromJson<List<RemoteConfig>>(Gson().toJson(snapshot.children.map { it.value }), type) else null
                // configs is null when the node is absent, so a listener must handle a response
                // that carries no list.
                listener.onSuccess(RemoteConfigResponse(configs))
            }
            .addOnFailureListener { e -> listener.logFetchError(e.message ?: e.toString()) }
    }
}
