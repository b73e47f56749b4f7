package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.animation.CrossfadeKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.semantics.SemanticsModifierKt;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdIconButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton holder for the playback control composable used in native ads.
 */
public final class PlaybackControlSingletons {
    // Private constructor to prevent external instantiation.
    private PlaybackControlSingletons() { }

    /**
     * Singleton instance of [PlaybackControlSingletons].
     */
    @NotNull
    public static final PlaybackControlSingletons instance = new PlaybackControlSingletons();

    /**
     * The composable function for rendering the playback control UI.
     */
    @NotNull
    public static Function5 playbackControlLambda;

    static {
        // Initialize the playback control lambda once.
        playbackControlLambda = new ComposableLambdaImpl(
                1019496058,
                PlaybackControlSingletons.PlaybackControlContent.INSTANCE,
                false
        );
    }

    /**
     * Returns the shared composable lambda for the playback control UI.
     *
     * @return The composable function that renders the playback control UI.
     */
    @NotNull
    public final Function5 getPlaybackControlLambda() {
        return playbackControlLambda;
    }

    /**
     * A composable object that encapsulates the UI and logic for playback controls.
     *
     * This object implements [Function5] to represent a composable that handles
     * the rendering and interaction of the video playback control UI.
     */
    public static final class PlaybackControlContent implements Function5 {
        // Singleton instance of PlaybackControlContent.
        public static final PlaybackControlContent INSTANCE = new PlaybackControlContent();

        // Private constructor to prevent external instantiation.
        private PlaybackControlContent() {
            // Private constructor to prevent instantiation.
        }

        /**
         * Renders the playback control UI.
         *
         * @param scope      The box scope the control is aligned in.
         * @param isPlaying  A boolean indicating whether the media is currently playing.
         * @param onClick    Callback function to handle play/pause button clicks.
         * @param composer   The Compose [Composer] used for rendering.
         * @param changed    Bitmask signaling which parameters have changed, used to optimize recompositions.
         */
        @Composable
        @ComposableTarget
        public final void renderPlaybackControl(BoxScope scope, boolean isPlaying,
                                                Function0 onClick, Composer composer, int changed) {
            int dirty = changed;
            // Bits 1-2 (mask 6) track the scope argument; when the caller leaves them clear, the
            // composer is asked whether the scope differs from last time, setting 4 for changed or
            // 2 for unchanged.
            if ((changed & 6) == 0) {
                dirty |= composer.o(scope) ? 4 : 2;
            }
            // Bits 4-5 (mask 48) track isPlaying the same way, with 32 for changed and 16 for
            // unchanged.
            if ((changed & 48) == 0) {
                dirty |= composer.q(isPlaying) ? 32 : 16;
            }
            // Bits 7-8 (mask 384) track onClick, with 256 for changed and 128 for unchanged.
            if ((changed & 384) == 0) {
                dirty |= composer.o(onClick) ? 256 : 128;
            }
            // 1170 is 2|16|128|1024, so all three arguments reported unchanged. Bit 0 is clear in
            // that value, which means no forced recomposition. If the composer also allows
            // skipping, the previous output is kept.
            if ((dirty & 1171) == 1170 && composer.c()) {
                composer.k();
            } else {
                // The control sits in the box corner picked by the alignment and gets 4 units of
                // padding on every side.
                Modifier modifier1 = PaddingKt.e(
                        scope.a(Modifier.Companion.a, Alignment.Companion.h), 4);
                // This group brackets the remembered semantics lambda and must be closed by the
                // matching composer.P() below.
                composer.H(277443603);
                boolean keyChanged = composer.o("playback_control_button");
                Object value = composer.I();
                // The lambda is rebuilt only on first composition or when the key changes;
                // otherwise the cached instance is reused, so the semantics modifier stays stable
                // across recompositions.
                if (keyChanged
                        || value == Composer.Companion.a) {
                    // Remembered semantics block that tags the playback button.
                    value = (Function1<SemanticsPropertyReceiver, Unit>) receiver ->
                            applyPlaybackSemantics("playback_control_button", receiver);
                    composer.C(value);
                }
                composer.P();
                Modifier modifier = SemanticsModifierKt.a(modifier1, false,
                        (Function1) value);
                // Crossfade animates between the play and pause icons whenever isPlaying flips.
                // The flags move isPlaying's changed bits from positions 4-5 down to 1-2 (dirty >>
                // 3 & 14) and set 3072 for the content lambda.
                CrossfadeKt.b(isPlaying, modifier, null, ComposableLambdaKt.b(composer,
                        1776469658, new Function3() {
                            @Composable
                            @ComposableTarget
                            public final void renderPlayPauseIcon(boolean isPlaying, Composer composer, int changed) {
                                if ((changed & 6) == 0) {
                                    changed |= (composer.q(isPlaying) ? 4 : 2);
                                }
                                // 18 means isPlaying is unchanged (2) and bit 4 is clear, so the
                                // icon is skipped when the composer allows it.
                                if ((changed & 19) == 18 && composer.c()) {
                                    composer.k();
                                    return;
                                }
                                // The pause drawable is shown while playing and the play drawable
                                // otherwise. Both use the same onClick, so the callback has to
                                // toggle the state itself.
                                AdIconButton.render(
                                        PainterResources_androidKt.a(composer,
                                                isPlaying ? R.drawable.moloco_twotone_pause_24 : R.drawable.moloco_twotone_play_arrow_24),
                                        onClick,
                                        null,
                                        false,
                                        "play/pause",
                                        Color.d,
                                        0L,
                                        0L,
                                        null,
                                        0L,
                                        composer,
                                        221184,
                                        972
                                );
                            }

                            @Override
                            public Object invoke(Object o, Object o1, Object o2) {
                                renderPlayPauseIcon((Boolean) o, (Composer) o1, ((Number) o2).intValue());
                                return Unit.INSTANCE;
                            }
                        }), composer, (dirty >> 3 & 14) | 3072, 4);
            }
        }

        @Override
        public Object invoke(Object scope, Object playing, Object onClick, Object composer, Object changed) {
            this.renderPlaybackControl((BoxScope) scope, ((Boolean) playing).booleanValue(), (Function0) onClick, (Composer) composer, ((Number) changed).intValue());
            return Unit.INSTANCE;
        }

        /**
         * The same string is applied through two semantics setters, which gives the button a
         * stable lookup tag.
         */
        public static final Unit applyPlaybackSemantics(String playbackText, SemanticsPropertyReceiver receiver) {
            SemanticsPropertiesKt.k(playbackText, receiver);
            SemanticsPropertiesKt.m(playbackText, receiver);
            return Unit.INSTANCE;
        }
    }
}
