// Plain stand-in for ExoPlayer's AnalyticsListener (not on Maven Central): the events callers send, all ignored.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.video.VideoSize;

public interface AnalyticsListener {
    final class EventTime {
    }

    default void onTracksChanged(EventTime eventTime, Tracks tracks) {}

    default void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {}

    default void onMetadata(EventTime eventTime, Metadata metadata) {}

    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {}
}
