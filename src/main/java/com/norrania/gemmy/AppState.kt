package com.norrania.gemmy

/** App-wide state that is not stored. */
object AppState {
    /** An in-app review request is waiting to be shown. */
    @JvmField
    var reviewPending = false
}
