// Plain stand-in for an internal ExoPlayer type (no public name): a display helper.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.offline.s;

public interface i {
    void d(s listener);

    void b();
}
