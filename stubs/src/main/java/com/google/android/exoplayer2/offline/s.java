// Plain stand-in for an internal ExoPlayer type (no public name): told of the default display.
package com.google.android.exoplayer2.offline;

import android.view.Display;

public interface s {
    void onDefaultDisplayChanged(Display display);
}
