// Plain stand-in for Compose's DrawScope (only named by an ad SDK branch).
package androidx.compose.ui.graphics.drawscope;

public interface DrawScope {
}
