package com.moloco.sdk.internal.publisher.nativead.ui;

import kotlin.jvm.functions.Function5;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton object that provides access to a shared playback control UI.
 */
public final class PlaybackControlProvider {

    private PlaybackControlProvider() {
        // Private constructor to prevent instantiation.
    }

    /**
     * Provides access to the shared (static) PlaybackControl instance.
     */
    @NotNull
    public static final Function5 playbackControl;

    /**
     * This always returns the same lambda instance taken from PlaybackControlSingletons when the
     * class loads, so every native ad shares one composable.
     */
    @NotNull
    public static final Function5 getPlaybackControl() {
        // Logic to provide a single instance for playback control
        return playbackControl;
    }

    static {
        // Initialize the playbackControl variable
        playbackControl = PlaybackControlSingletons.instance.getPlaybackControlLambda();
    }
}
