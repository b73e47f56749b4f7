// Plain stand-in for Compose's ImageBitmap (only named by an ad SDK branch).
package androidx.compose.ui.graphics;

public interface ImageBitmap {
}
