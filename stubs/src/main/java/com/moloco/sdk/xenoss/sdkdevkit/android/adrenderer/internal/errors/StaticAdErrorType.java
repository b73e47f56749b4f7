// Plain stand-in for the Moloco SDK's static ad error kinds (an ad SDK): the constants callers name.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

public enum StaticAdErrorType {
    STATIC_AD_UNKNOWN_ERROR,
    STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR,
    STATIC_AD_WEBVIEW_RECEIVED_ERROR,
    STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR
}
