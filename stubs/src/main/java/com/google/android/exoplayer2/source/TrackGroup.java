// Plain stand-in for ExoPlayer's TrackGroup (not on Maven Central): no media is ever played.
package com.google.android.exoplayer2.source;

public final class TrackGroup {
}
