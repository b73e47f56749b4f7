// Plain stand-in for an internal InMobi SDK class (no public name): buffering updates are ignored.
package com.inmobi.media;

import android.media.MediaPlayer;

public class Rm {
    public static void a(o9_2 owner, MediaPlayer mediaPlayer, int percent) {}
}
