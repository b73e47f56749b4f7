// Plain stand-in for the Renlarix ad SDK's telemetry action type: the fields its events carry.
package com.renlarix.sdk.telemetry

interface TelemetryActionType {
    val message: String
    val logExtraMessage: String
    val enabledBreadcrumbSending: Boolean
    val includeInLogsPrinting: Boolean
    val includeImplicitParamsInLogs: Boolean
    val category: String
}
