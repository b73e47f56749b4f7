/*
 * Supplies a single shared callable action that does nothing when invoked.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object NoOpTransitionAction : () -> Unit {
    override operator fun invoke() = doNothing()
    private fun doNothing() {
    }
}
