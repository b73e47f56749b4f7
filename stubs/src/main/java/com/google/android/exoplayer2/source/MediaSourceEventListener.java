// Plain stand-in for ExoPlayer's MediaSourceEventListener (not on Maven Central): events are not dispatched.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
    class EventDispatcher {
        public static void d(EventDispatcher dispatcher, MediaSourceEventListener listener, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}
    }
}
