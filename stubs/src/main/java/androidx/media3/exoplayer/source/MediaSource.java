// Plain stand-in for media3's MediaSource (not on Maven Central).
package androidx.media3.exoplayer.source;

public interface MediaSource {
    final class MediaPeriodId {
    }
}
