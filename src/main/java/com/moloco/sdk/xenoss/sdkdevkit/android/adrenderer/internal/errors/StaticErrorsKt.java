/*
 * Translates a placement-neutral `StaticAdErrorType` into a separate error enum for banner or for
 * fullscreen static ads. Each of the four shared constants maps one-to-one to the constant with
 * the same suffix in the target enum. No two inputs share an output, so the mapping loses nothing.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

import org.jetbrains.annotations.NotNull;

public final class StaticErrorsKt {
    /**
     * Returns the banner constant matching the input's suffix, for example
     * `STATIC_AD_WEBVIEW_RECEIVED_ERROR` gives `STATIC_BANNER_AD_WEBVIEW_RECEIVED_ERROR`.
     */
    @NotNull
    public static final StaticBannerAdError toStaticBannerError(@NotNull StaticAdErrorType staticAdErrorType) {
        switch (staticAdErrorType) {
            case STATIC_AD_UNKNOWN_ERROR:
                return StaticBannerAdError.STATIC_BANNER_AD_UNKNOWN_ERROR;
            case STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR:
                return StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR;
            case STATIC_AD_WEBVIEW_RECEIVED_ERROR:
                return StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_RECEIVED_ERROR;
            case STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR:
                return StaticBannerAdError.STATIC_BANNER_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR;
            default:
                // No mapping for this constant.
                androidx.room.a_2.b();
                return null;
        }
    }

    /**
     * Same one-to-one mapping as `toStaticBannerError`, but into `StaticFullscreenAdError`; for
     * example `STATIC_AD_UNKNOWN_ERROR` gives `STATIC_FULLSCREEN_AD_UNKNOWN_ERROR`.
     */
    @NotNull
    public static final StaticFullscreenAdError toStaticFullscreenError(@NotNull StaticAdErrorType staticAdErrorType) {
        switch (staticAdErrorType) {
            case STATIC_AD_UNKNOWN_ERROR:
                return StaticFullscreenAdError.STATIC_FULLSCREEN_AD_UNKNOWN_ERROR;
            case STATIC_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR:
                return StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_DATA_WITH_DEFAULT_BASE_URL_ERROR;
            case STATIC_AD_WEBVIEW_RECEIVED_ERROR:
                return StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_RECEIVED_ERROR;
            case STATIC_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR:
                return StaticFullscreenAdError.STATIC_FULLSCREEN_AD_WEBVIEW_RENDER_PROCESS_GONE_ERROR;
            default:
                // No mapping for this constant.
                androidx.room.a_2.b();
                return null;
        }
    }
}
