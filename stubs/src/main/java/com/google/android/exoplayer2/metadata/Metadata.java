// Plain stand-in for ExoPlayer's Metadata (not on Maven Central): no media is ever played.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
