/*
 * Creates, during composition, the volume toggle state for native ads. The volume-off and
 * volume-up drawables are loaded as painters through the composer and passed, with a tint and
 * default zero or null values, to VolumeToggleStateFactory.create, whose result is returned
 * unchanged.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VolumeToggleStateFactory;

import fd.l_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the volume toggle used by native ads through the VolumeToggleStateFactory.
 */
public final class VolumeToggleState {
    /**
     * Remember the volume toggle state with the factory.
     */
    @Composable
    @NotNull
    public static final l_2 rememberVolumeToggleState(@Nullable Composer composer, int i) {
        // Paired with composer.P() just before the return; the icon loads and the factory call
        // must stay between the two.
        composer.H(-1062465295);

        // Load icons
        long tint = Color.d;
        // Both painters are loaded on every call, and the off icon comes before the up icon in the
        // factory arguments.
        Painter volumeOffIcon = PainterResources_androidKt.a(
                composer,
                R.drawable.moloco_twotone_volume_off_24
        );
        Painter volumeUpIcon = PainterResources_androidKt.a(
                composer,
                R.drawable.moloco_twotone_volume_up_24
        );

        // Use the factory to create state with all parameters
        l_2 state = VolumeToggleStateFactory.create(
                0L,
                0L,
                null,
                0L,
                Alignment.Companion.a,
                null,
                tint,
                volumeOffIcon,
                volumeUpIcon,
                null,
                composer,
                1597440,
                559
        );

        composer.P();

        return state;
    }
}
