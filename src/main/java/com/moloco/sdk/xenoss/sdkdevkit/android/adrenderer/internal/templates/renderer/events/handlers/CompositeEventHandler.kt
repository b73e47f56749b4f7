/*
 * Routes each JSON message from the webview to one EventHandler, chosen by the message's "event"
 * string, and records metrics for every outcome. The event-to-handlers index is built lazily on
 * the first handle call. handle then parses the message, looks up the handlers and runs only the
 * first one. It closes the overall and per-handler timers and a count tagged success, failure with
 * the exception class, or no_handler. Exceptions thrown by a handler are caught here, while JSON
 * parsing errors reach the caller.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers

import com.moloco.sdk.acm.CountEvent
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.client_metrics_data.CountMetricName
import com.moloco.sdk.internal.client_metrics_data.MetricTagName
import com.moloco.sdk.internal.client_metrics_data.TimerMetricName
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.EventHandler
import org.json.JSONException
import org.json.JSONObject

internal class CompositeEventHandler(
    private val handlers: Set<EventHandler>,
    private val metricsRecorder: MetricsRecorder,
) {
    /**
     * Built once, from the handlers set passed to the constructor; later calls reuse the same map.
     */
    private val handlersByEvent: Map<String, List<EventHandler>> by lazy { buildHandlerMap() }

    @Throws(JSONException::class)
    fun handle(message: String) {
        // Spans parsing, lookup and handler execution; each of the three outcome branches below
        // records it once with its own tags.
        val handledTimer = metricsRecorder.startTimerEvent(TimerMetricName.WebviewEventHandled.metricName)
        // An invalid message or a missing "event" string throws JSONException here, so the timer
        // started above is never recorded.
        val json = JSONObject(message)
        val event = json.getString("event")
        MolocoLogger.debug(TAG, "Event received: $event")

        val handlers = handlersByEvent[event]
        // Lists in the map are never empty because every key comes from some handler's events(),
        // so in practice this only screens out unknown events.
        if (null != handlers && handlers.isNotEmpty()) {
            // A duplicate registration is counted as a failure metric even though the first
            // handler still runs normally.
            if (handlers.size > 1) {
                MolocoLogger.warn(TAG, "Found multiple event handlers for event: $event, using first one")
                metricsRecorder.recordCountEvent(
                    CountEvent(CountMetricName.WebviewEventMultipleHandlers.metricName)
                        .withTag(MetricTagName.Result.tagName, "failure")
                        .withTag("event", event)
                )
            }

            // Measures only the chosen handler's work, unlike handledTimer, which also covers
            // parsing and lookup.
            val handlerLatencyTimer = metricsRecorder.startTimerEvent(TimerMetricName.WebviewEventHandlerLatency.metricName)
            // Only the first registered handler processes the event
            val handler = handlers.first()
            try {
                handler.handle(json)
                MolocoLogger.info(TAG, "Event handled: $event")
                metricsRecorder.recordTimerEvent(handlerLatencyTimer.withTag("event", event).withTag("handler", handler.name()).withTag(MetricTagName.Result.tagName, "success"))
                metricsRecorder.recordCountEvent(
                    CountEvent(CountMetricName.WebviewEventHandled.metricName)
                        .withTag(MetricTagName.Result.tagName, "success")
                        .withTag("handler", handler.name())
                        .withTag("event", event),
                )
                metricsRecorder.recordTimerEvent(
                    handledTimer.withTag(MetricTagName.Result.tagName, "success")
                        .withTag("handler", handler.name())
                        .withTag("event", event),
                )
            } catch (e: Exception) {
                MolocoLogger.warn(TAG, "Event handling failed: $event", e)
                metricsRecorder.recordTimerEvent(
                    handlerLatencyTimer.withTag("event", event)
                        .withTag("handler", handler.name())
                        .withTag(MetricTagName.Reason.tagName, e.javaClass.simpleName)
                        .withTag(MetricTagName.Result.tagName, "failure"),
                )
                metricsRecorder.recordCountEvent(
                    CountEvent(CountMetricName.WebviewEventHandled.metricName)
                        .withTag(MetricTagName.Result.tagName, "failure")
                        .withTag(MetricTagName.Reason.tagName, e.javaClass.simpleName)
                        .withTag("handler", handler.name())
                        .withTag("event", event),
                )
                metricsRecorder.recordTimerEvent(
                    handledTimer.withTag(MetricTagName.Result.tagName, "failure")
                        .withTag(MetricTagName.Reason.tagName, e.javaClass.simpleName)
                        .withTag("handler", handler.name())
                        .withTag("event", event),
                )
            }
        } else {
            // Reached when no handler declared this event; it is reported with reason no_handler
            // and has no handler tag.
            MolocoLogger.error(TAG, "Event not handled: $event")
            metricsRecorder.recordCountEvent(
                CountEvent(CountMetricName.WebviewEventHandled.metricName)
                    .withTag(MetricTagName.Result.tagName, "failure")
                    .withTag(MetricTagName.Reason.tagName, "no_handler")
                    .withTag("event", event),
            )
            metricsRecorder.recordTimerEvent(
                handledTimer.withTag(MetricTagName.Result.tagName, "failure")
                    .withTag(MetricTagName.Reason.tagName, "no_handler")
                    .withTag("event", event),
            )
        }
    }

    /**
     * Example: A declares ["click", "close"] and B declares ["close"], which gives {click=[A],
     * close=[A, B]}; "close" then goes to A, the first in the set's iteration order.
     */
    private fun buildHandlerMap(): Map<String, List<EventHandler>> {
        // May hold duplicates when several handlers share an event; associateWith keeps one key
        // per event.
        val allEvents = mutableListOf<String>()
        handlers.forEach { handler ->
            allEvents.addAll(handler.events())
        }
        return allEvents.associateWith { event ->
            handlers.filter {
                it.events().contains(event)
            }
        }
    }

    companion object {
        private const val TAG = "CompositeEventHandler"
    }
}
