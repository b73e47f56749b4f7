/*
 * Converts an `MraidErrorType` into the banner or fullscreen form of the same failure. Four
 * failure kinds appear in three forms each: generic, fullscreen and banner. All three forms
 * collapse to the requested placement. The internal timeout and the fullscreen activity-show
 * failure pass through unchanged. As a result, switching from banner to fullscreen and back
 * returns the starting value for every mapped constant.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors;

import org.jetbrains.annotations.NotNull;

public final class MraidErrorsKt {
    /**
     * Reports an MRAID failure as its banner form, for example
     * `MRAID_FULLSCREEN_WEBVIEW_PAGE_DIDNT_LOAD_ERROR` becomes
     * `MRAID_BANNER_WEBVIEW_PAGE_DIDNT_LOAD_ERROR`; applying it twice gives the same result as
     * once.
     */
    @NotNull
    public static final MraidErrorType toBannerError(@NotNull MraidErrorType mraidErrorType) {
        // Each group lists the generic, fullscreen and banner forms of one failure, so whichever
        // form comes in, the same banner value comes out.
        switch (mraidErrorType) {
            case MRAID_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
            case MRAID_BANNER_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
                return MraidErrorType.MRAID_BANNER_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR;
            case MRAID_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
            case MRAID_BANNER_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
                return MraidErrorType.MRAID_BANNER_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR;
            case MRAID_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
            case MRAID_BANNER_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
                return MraidErrorType.MRAID_BANNER_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR;
            case MRAID_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
            case MRAID_BANNER_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
                return MraidErrorType.MRAID_BANNER_WEBVIEW_PAGE_DIDNT_LOAD_ERROR;
            // The timeout has no banner or fullscreen form, so it maps to itself.
            case MRAID_WEBVIEW_INTERNAL_TIMEOUT_ERROR:
                return MraidErrorType.MRAID_WEBVIEW_INTERNAL_TIMEOUT_ERROR;
            // This fullscreen-only constant is returned unchanged even when a banner error is
            // requested.
            case MRAID_FULLSCREEN_AD_ACTIVITY_SHOW_FAILED_ERROR:
                return mraidErrorType;
            default:
                // No mapping for this constant.
                androidx.room.a_2.b();
                return null;
        }
    }

    /**
     * Mirror of `toBannerError` with fullscreen targets; for example
     * `MRAID_BANNER_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR` becomes
     * `MRAID_FULLSCREEN_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR`.
     */
    @NotNull
    public static final MraidErrorType toFullscreenError(@NotNull MraidErrorType mraidErrorType) {
        switch (mraidErrorType) {
            case MRAID_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
            case MRAID_BANNER_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR:
                return MraidErrorType.MRAID_FULLSCREEN_WEBVIEW_CLIENT_UNRECOVERABLE_ERROR;
            case MRAID_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
            case MRAID_BANNER_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR:
                return MraidErrorType.MRAID_FULLSCREEN_WEBVIEW_CLIENT_RENDER_PROCESS_GONE_ERROR;
            case MRAID_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
            case MRAID_BANNER_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR:
                return MraidErrorType.MRAID_FULLSCREEN_WEBVIEW_LOAD_DATA_WITH_BASE_URL_ERROR;
            case MRAID_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
            case MRAID_FULLSCREEN_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
            case MRAID_BANNER_WEBVIEW_PAGE_DIDNT_LOAD_ERROR:
                return MraidErrorType.MRAID_FULLSCREEN_WEBVIEW_PAGE_DIDNT_LOAD_ERROR;
            // The timeout and the activity-show failure below keep their value here too, so both
            // methods agree on them.
            case MRAID_WEBVIEW_INTERNAL_TIMEOUT_ERROR:
                return MraidErrorType.MRAID_WEBVIEW_INTERNAL_TIMEOUT_ERROR;
            case MRAID_FULLSCREEN_AD_ACTIVITY_SHOW_FAILED_ERROR:
                return mraidErrorType;
            default:
                // No mapping for this constant.
                androidx.room.a_2.b();
                return null;
        }
    }
}
