// Plain stand-in for ExoPlayer's MediaLoadData (not on Maven Central).
package com.google.android.exoplayer2.source;

public final class MediaLoadData {
}
