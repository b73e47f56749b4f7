/*
 * Turns a fixed integer index into one provided object, so that a single class can stand behind
 * many `Supplier2` slots. Each instance stores its index once, and every call to `invoke` switches
 * on it to pick a provider. Indexes 0 through 28 each name their own branch. Any other value,
 * negative ones included, falls through to `DefaultInstanceHolder.INSTANCE`. Nothing is cached
 * here: each call runs the chosen branch again, so whether the same object comes back depends on
 * that branch.
 */
package com.moloco.sdk.service_locator;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidModule;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidSupport;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.errors.TemplateRendererErrors;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiPart;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiPiece;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiSection;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastModule;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderHolder;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeDefaults;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeHolder;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ComposeModule;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.CoreHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportHelper;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransportModule;

import ee.ViewRunnable;

import fd.Supplier2;

import fe.DefaultInstanceHolder;
import fe.InstanceHolder;

import io.ktor.util.date.Month;
import io.ktor.util.date.WeekDay;

/**
 * Produces one value on demand; the index given at construction selects which.
 */
public final class ServiceFactory implements Supplier2 {
    /**
     * Final, so an instance keeps the same branch for its whole life; choosing a different service
     * means building another `ServiceFactory`.
     */
    public final int index;

    /**
     * No range check is made here; an out-of-range index is only noticed in `invoke`, where it
     * silently takes the default branch.
     */
    public ServiceFactory(int i) {
        this.index = i;
    }

    @Override // fd.Supplier2
    public final Object invoke() {
        // The index is matched exactly with no arithmetic, so index 14, for example, always calls
        // `VastModule.provide()` and nothing else.
        switch (this.index) {
            case 0:
                // Unlike the other branches, this one first reads the static field `component` of
                // `ServiceLocator` and then asks that object to provide, so it depends on that
                // field being set before the call.
                return ServiceLocator.component.provide();
            case 1:
                return MraidActivity.provide();
            case 2:
                return MraidActivity.Holder.provide();
            case 3:
                return MraidSupport.provide();
            case 4:
                return MraidSupport.provideOther();
            case 5:
                return MraidHelper.provide();
            case 6:
                return MraidModule.provide();
            case 7:
                return StaticAdActivity.Holder.provide();
            case 8:
                return TemplateRendererErrors.provide();
            case 9:
                return UiHelper.provide();
            case 10:
                return UiPart.Factory.provide();
            case 11:
                return UiSection.Factory.provide();
            case 12:
                return UiPiece.Factory.provide();
            case 13:
                return VastHelper.provide();
            case 14:
                return VastModule.provide();
            case 15:
                return ComposeHolder.Factory.provide();
            case 16:
                return ComposeHelper.provide();
            case 17:
                return ComposeModule.provide();
            case 18:
                return ComposeDefaults.provide();
            case 19:
                return ComposeDefaults.provideOther();
            case 20:
                return RenderHelper.provide();
            case 21:
                return RenderHelper.provideOther();
            case 22:
                return RenderHolder.Factory.provide();
            case 23:
                return CoreHelper.provide();
            case 24:
                return PersistentTransportHelper.provide();
            case 25:
                return PersistentTransportModule.provide();
            case 26:
                // Builds a new `ViewRunnable` on every call, pairing the enum's fully qualified
                // name with its constants; `values()` returns a fresh array each time, so two
                // calls never share the array.
                return new ViewRunnable("io.ktor.util.date.WeekDay", WeekDay.values());
            case 27:
                // Same pattern as index 26, with the `Month` constants in place of `WeekDay`.
                return new ViewRunnable("io.ktor.util.date.Month", Month.values());
            case 28:
                // Returns the shared static instance rather than building one, so every caller
                // with index 28 gets the same object.
                return InstanceHolder.INSTANCE;
            default:
                // Reached for every index other than 0–28, so a mistyped index yields this holder
                // instead of an error.
                return DefaultInstanceHolder.INSTANCE;
        }
    }
}
