/*
 * A telemetry action with caller-given messages and logging flags, always reported under the fixed
 * video_streaming category.
 */
package com.renlarix.sdk.telemetry

data class VideoStreamingEvent(
    override val message: String,
    override val logExtraMessage: String,
    override val enabledBreadcrumbSending: Boolean,
    override val includeInLogsPrinting: Boolean,
    override val includeImplicitParamsInLogs: Boolean,
) : TelemetryActionType {
    override val category: String = "video_streaming"
}
