// Plain stand-in for media3's MediaSourceEventListener (not on Maven Central): events are not dispatched.
package androidx.media3.exoplayer.source;

public interface MediaSourceEventListener {
    class EventDispatcher {
        public static void b(EventDispatcher dispatcher, MediaSourceEventListener listener, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}
    }
}
