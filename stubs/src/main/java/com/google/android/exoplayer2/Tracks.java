// Plain stand-in for ExoPlayer's Tracks (not on Maven Central): no media is ever played.
package com.google.android.exoplayer2;

public final class Tracks {
}
