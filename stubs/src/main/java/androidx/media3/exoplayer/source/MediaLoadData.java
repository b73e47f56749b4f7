// Plain stand-in for media3's MediaLoadData (not on Maven Central).
package androidx.media3.exoplayer.source;

public final class MediaLoadData {
}
