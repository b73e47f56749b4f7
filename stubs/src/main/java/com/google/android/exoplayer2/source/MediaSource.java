// Plain stand-in for ExoPlayer's MediaSource (not on Maven Central).
package com.google.android.exoplayer2.source;

public interface MediaSource {
    final class MediaPeriodId {
    }
}
