// Plain stand-in for CameraX's DynamicRange (not on Maven Central).
package androidx.camera.core;

public final class DynamicRange {
}
