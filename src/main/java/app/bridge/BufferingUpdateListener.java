/*
 * Forwards each MediaPlayer buffering update, with the player and its percentage, to Rm.a together
 * with the stored owner.
 */
package app.bridge;

import android.media.MediaPlayer;

import com.inmobi.media.Rm;
import com.inmobi.media.o9_2;
import com.inmobi.media.p9_2;

public final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    public final o9_2 owner;

    /**
     * The argument is a p9_2 but is stored in an o9_2 field, so p9_2 must be assignable to o9_2.
     */
    public BufferingUpdateListener(p9_2 owner) {
        this.owner = owner;
    }

    @Override // android.media.MediaPlayer.OnBufferingUpdateListener
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        Rm.a(this.owner, mediaPlayer, i);
    }
}
