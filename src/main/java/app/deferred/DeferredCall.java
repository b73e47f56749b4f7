/*
 * Packs a deferred call into one Runnable: a constructor stores a receiver, two untyped arguments
 * and an integer selector, and run() later switches on the selector, casts the three objects to
 * the types that case expects and forwards them. Selector 0 has the most logic of its own. It
 * looks up a transport backend by the context's backend name, decorates the event, queues a store
 * task on the event store and reports the outcome to the callback. The other cases delegate to one
 * method, pick one of two runnables by a flag, or loop over a list of ids. The caller must pair
 * each selector with arguments of matching types.
 */
package app.deferred;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsSession;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.CancelWorkRunnable;

import backend.TransportBackend;

import callbacks.ScheduleCallback;

import com.amazon.aps.ads.util.adview.ApsAdViewImpl;
import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.amazon.aps.shared.util.ApsResult;
import com.amazon.device.ads.DtbOmSdkSessionManager;
import com.applovin.impl.a1_2;
import com.applovin.impl.e3_2;
import com.applovin.impl.e5_2;
import com.applovin.impl.f2_2;
import com.applovin.impl.f5_2;
import com.applovin.impl.g1_2;
import com.applovin.impl.g2_2;
import com.applovin.impl.h1_2;
import com.applovin.impl.h4_2;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.n7_2;
import com.applovin.impl.n8_2;
import com.applovin.impl.p8_2;
import com.applovin.impl.r5_2;
import com.applovin.impl.sdk.l_2;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.impl.u4_2;
import com.applovin.impl.v2_2;
import com.applovin.impl.w0;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.iab.omid.library.amazon.adsession.FriendlyObstructionPurpose;

import delivery.DeliveryBackend;

import events.TransportContext;
import events.TransportEvent;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.EventStore;

import synchronization.SynchronizationGuard;

/**
 * Runnable that performs one of several deferred calls, chosen by {@code selector},
 * on a receiver with up to two arguments.
 */
public final class DeferredCall implements Runnable {
    /**
     * The three objects are stored untyped and cast only inside run(), so a mismatch with the
     * selector shows up as a ClassCastException when run() executes, not at construction.
     */
    public final Object firstArg;
    /**
     * Chooses the branch of run(); values 0 to 28 have their own cases and any other value,
     * negative ones included, falls to the default branch.
     */
    public final int selector;
    public final Object receiver;
    public final Object secondArg;
    /** Told how a case-0 call ended: null once the event is handed to the store, else the error. */
    public final ScheduleCallback callback;

    /**
     * Leaves callback null, and case 0 calls the callback on every path, so this constructor suits
     * selectors other than 0.
     */
    public DeferredCall(Object receiver, int selector, Object firstArg, Object secondArg) {
        this.selector = selector;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.callback = null;
    }

    /**
     * Always builds a case-0 call: the receiver is the runtime components, the first argument the
     * transport context and the second the event; the callback is told the outcome.
     */
    public DeferredCall(RuntimeComponents runtimeComponents, TransportContext transportContext, ScheduleCallback callback, TransportEvent event) {
        this.selector = 0;
        this.receiver = runtimeComponents;
        this.firstArg = transportContext;
        this.secondArg = event;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                // These casts sit outside the try block below, so a wrong receiver or argument
                // type here is not caught or reported to the callback.
                RuntimeComponents runtimeComponents = (RuntimeComponents) this.receiver;
                TransportContext transportContext = (TransportContext) this.firstArg;
                // The backend name is the key for the scheduler config lookup and also appears in
                // the warning text when no backend is found.
                String backendName = transportContext.backendName;
                TransportEvent event = (TransportEvent) this.secondArg;
                Logger logger = RuntimeComponents.LOGGER;
                // Every exception from the lookup, the decoration, the casts and the store call is
                // logged and handed to the callback, so run() returns normally even when nothing
                // was stored.
                try {
                    // A null result means nothing is registered under this name and sends control
                    // to the warning path below.
                    TransportBackend transportBackend = runtimeComponents.schedulerConfig.get(backendName);
                    if (transportBackend != null) {
                        // This cast and the EventStore cast of the work scheduler below throw
                        // ClassCastException for other types, which the catch turns into a logged
                        // warning and a callback error.
                        DeliveryBackend deliveryBackend = (DeliveryBackend) transportBackend;
                        // The decorated event, not the original one, goes into the store task.
                        TransportEvent decoratedEvent = deliveryBackend.decorate(event);
                        SynchronizationGuard guard = runtimeComponents.workScheduler;
                        EventStoreTask storeTask = new EventStoreTask(runtimeComponents, 0, transportContext, decoratedEvent);
                        EventStore eventStore = (EventStore) guard;
                        // The callback is signalled with null as soon as execute returns.
                        eventStore.execute(storeTask);
                        this.callback.onSchedule(null);
                        return;
                    }
                    // For an unknown backend a warning is written, the event is dropped and the
                    // callback gets the error.
                    String str = "Transport backend '" + backendName + "' is not registered";
                    logger.warning(str);
                    this.callback.onSchedule(new IllegalArgumentException(str));
                    return;
                } catch (Exception e) {
                    // If the exception has no message, string concatenation writes the text null
                    // at the end of the warning.
                    logger.warning("Error scheduling event " + e.getMessage());
                    this.callback.onSchedule(e);
                    return;
                }
            case 1:
                DefaultSurfaceProcessor defaultSurfaceProcessor = (DefaultSurfaceProcessor) this.receiver;
                Runnable primaryAction = (Runnable) this.firstArg;
                Runnable fallbackAction = (Runnable) this.secondArg;
                // Exactly one of the two runnables runs, chosen by the processor's j flag as read
                // at this moment.
                if (defaultSurfaceProcessor.j) {
                    primaryAction.run();
                    return;
                } else {
                    fallbackAction.run();
                    return;
                }
            case 2:
                ((SurfaceProcessorNode) this.receiver).a((SurfaceEdge) this.firstArg, (Map.Entry) this.secondArg);
                return;
            case 3:
                DualSurfaceProcessor dualSurfaceProcessor = (DualSurfaceProcessor) this.receiver;
                Runnable dualPrimaryAction = (Runnable) this.firstArg;
                Runnable dualFallbackAction = (Runnable) this.secondArg;
                // Same choice as case 1, but driven by the dual processor's f flag.
                if (dualSurfaceProcessor.f) {
                    dualPrimaryAction.run();
                    return;
                } else {
                    dualFallbackAction.run();
                    return;
                }
            // Cases 4 to 6 pass the dispatcher and both arguments to a static helper on the
            // matching media3 dispatcher class, with no logic of their own.
            case 4:
                AudioRendererEventListener.EventDispatcher.h((AudioRendererEventListener.EventDispatcher) this.receiver, (Format) this.firstArg, (DecoderReuseEvaluation) this.secondArg);
                return;
            case 5:
                DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) this.receiver, (DrmSessionEventListener) this.firstArg, (Exception) this.secondArg);
                return;
            case 6:
                MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) this.receiver, (MediaSourceEventListener) this.firstArg, (MediaLoadData) this.secondArg);
                return;
            case 7:
                WorkDatabase workDatabase = (WorkDatabase) this.receiver;
                String name = (String) this.firstArg;
                WorkManagerImpl workManager = (WorkManagerImpl) this.secondArg;
                // The unchecked cast assumes the lookup returns string ids. Each id is passed with
                // the WorkManagerImpl to CancelWorkRunnable.a in list order, and an empty list
                // does nothing.
                List<String> workSpecIds = (List<String>) workDatabase.h().c(name);
                Iterator<String> it = workSpecIds.iterator();
                while (it.hasNext()) {
                    CancelWorkRunnable.a(workManager, it.next());
                }
                return;
            case 8:
                com.google.android.exoplayer2.source.ads.a_2 prepareListener = (com.google.android.exoplayer2.source.ads.a_2) this.receiver;
                MediaSource.MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.firstArg;
                IOException exception = (IOException) this.secondArg;
                // The ad group index and the ad index inside that group both come from the failed
                // period's id. Together with the IOException they go to the ads loader of the
                // AdsMediaSource held in b.
                AdsMediaSource adsMediaSource = prepareListener.b;
                adsMediaSource.adsLoader.handlePrepareError(adsMediaSource, mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup, exception);
                return;
            // Cases 9 to 11 pass the receiver and both arguments straight to static helpers of the
            // ad SDK classes.
            case 9:
                ApsAdViewImpl.f((ApsAdViewImpl) this.receiver, (String) this.firstArg, (ValueCallback) this.secondArg);
                return;
            case 10:
                // The second argument is passed uncast, so this case accepts any object there.
                ApsAsyncUtil.a((ApsAsyncUtil.ApsExecutionListener) this.receiver, (ApsResult) this.firstArg, this.secondArg);
                return;
            case 11:
                DtbOmSdkSessionManager.c((DtbOmSdkSessionManager) this.receiver, (View) this.firstArg, (FriendlyObstructionPurpose) this.secondArg);
                return;
            // Cases 12 to 28 do the same for the AppLovin classes. None of them adds logic of its
            // own, so each one's behaviour rests on the called method.
            case 12:
                a1_2.b((a1_2) this.receiver, (w0) this.firstArg, (Activity) this.secondArg);
                return;
            case 13:
                com.applovin.impl.adview.a_2.o((com.applovin.impl.adview.a_2) this.receiver, (String) this.firstArg, (String) this.secondArg);
                return;
            case 14:
                g1_2.b((g1_2) this.receiver, (h1_2) this.firstArg, (CustomTabsSession) this.secondArg);
                return;
            case 15:
                g1_2.a((g1_2) this.receiver, (List) this.firstArg, (CustomTabsSession) this.secondArg);
                return;
            case 16:
                g2_2.b((g2_2) this.receiver, (f2_2) this.firstArg, (List) this.secondArg);
                return;
            case 17:
                h4_2.d((h4_2) this.receiver, (String) this.firstArg, (Runnable) this.secondArg);
                return;
            case 18:
                h4_2.a((h4_2) this.receiver, (View) this.firstArg, (List) this.secondArg);
                return;
            case 19:
                MaxAdViewImpl.l((MaxAdViewImpl) this.receiver, (com.applovin.impl.mediation.ads.a_2.a_3) this.firstArg, (com.applovin.impl.i) this.secondArg);
                return;
            case 20:
                MaxFullscreenAdImpl.b_2.d((MaxFullscreenAdImpl.b_2) this.receiver, (e3_2) this.firstArg, (MaxAd) this.secondArg);
                return;
            case 21:
                MaxFullscreenAdImpl.b_2.b((MaxFullscreenAdImpl.b_2) this.receiver, (String) this.firstArg, (MaxError) this.secondArg);
                return;
            case 22:
                // The receiver is cast to l_2 even though the static method belongs to n7_2,
                // because that is the parameter type the call needs.
                n7_2.b((l_2) this.receiver, (String) this.firstArg, (com.applovin.impl.sdk.ad.b_2) this.secondArg);
                return;
            case 23:
                n8_2.g((n8_2) this.receiver, (com.applovin.impl.sdk.network.e_2) this.firstArg, (AppLovinPostbackListener) this.secondArg);
                return;
            case 24:
                // Here the receiver is a plain WebView rather than an instance of the class that
                // owns the method.
                p8_2.b((WebView) this.receiver, (String) this.firstArg, (u4_2) this.secondArg);
                return;
            case 25:
                r5_2.e((r5_2) this.receiver, (f5_2) this.firstArg, (e5_2.a_2) this.secondArg);
                return;
            case 26:
                com.applovin.impl.sdk.network.b_2.e((com.applovin.impl.sdk.network.b_2) this.receiver, (com.applovin.impl.sdk.network.d_2) this.firstArg, (AppLovinPostbackListener) this.secondArg);
                return;
            case 27:
                // As in case 22, the receiver is an l_2 instance handed to another class's static
                // helper, together with the bitmap and the target view.
                ImageViewUtils.f((l_2) this.receiver, (Bitmap) this.firstArg, (ImageView) this.secondArg);
                return;
            case 28:
                u4_2.a((u4_2) this.receiver, (Executor) this.firstArg, (u4_2.b_2) this.secondArg);
                return;
            // Any selector outside 0 to 28 lands here, so an unexpected value still performs this
            // call instead of failing.
            default:
                v2_2.j((MaxAdReviewListener) this.receiver, (String) this.firstArg, (MaxAd) this.secondArg);
                return;
        }
    }
}
