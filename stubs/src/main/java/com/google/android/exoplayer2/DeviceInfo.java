// Plain stand-in for ExoPlayer's DeviceInfo (not on Maven Central): no media is ever played.
package com.google.android.exoplayer2;

public final class DeviceInfo {
}
