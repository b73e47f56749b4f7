// Plain stand-in for the Moloco SDK's renderer error (an ad SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

interface RendererError
