// Plain stand-in for ExoPlayer's ListenerSet (not on Maven Central): the event type callers implement.
package com.google.android.exoplayer2.util;

public class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }
}
