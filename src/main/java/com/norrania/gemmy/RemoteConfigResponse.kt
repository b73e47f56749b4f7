package com.norrania.gemmy

/** What the remote-config fetch hands to [RemoteConfigListener.onSuccess]. */
data class RemoteConfigResponse(val configs: List<RemoteConfig>? = null)
