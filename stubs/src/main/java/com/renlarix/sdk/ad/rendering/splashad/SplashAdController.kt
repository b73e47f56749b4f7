// Plain stand-in for the Renlarix ad SDK's splash ad controller: holds the ad's web view.
package com.renlarix.sdk.ad.rendering.splashad

import android.webkit.WebView

internal class SplashAdController(val webView: WebView)
