// Plain stand-in for ExoPlayer's VideoSize (not on Maven Central): no media is ever played.
package com.google.android.exoplayer2.video;

public final class VideoSize {
}
