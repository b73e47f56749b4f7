// Plain stand-in for the Moloco SDK's parsed VAST ad (an ad SDK): no ad is ever parsed.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

interface VastAd
