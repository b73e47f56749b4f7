/*
 * Runs one of thirty deferred actions, chosen by the kind number fixed at construction, so that
 * one Runnable type can carry many small callbacks onto an executor or handler. run() switches on
 * kind and casts target and argument to the types that branch expects; a pair that does not match
 * its kind fails with ClassCastException only when run() executes. The branches are independent
 * and share no state inside this class: some cancel work items, finish a job, forward player, ad,
 * DRM or download events, persist preference values, refresh an access token, queue or buffer app
 * events, or apply a playback info update. All three fields are final.
 */
package androidx.work.impl.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import c7.f_2;

import com.amazon.aps.ads.util.adview.ApsAdViewImpl;
import com.amazon.aps.ads.util.adview.ApsAdViewWebBridge;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.p2_2;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventsLogger$FlushBehavior;
import com.facebook.appevents.FlushReason;
import com.facebook.e_2;
import com.facebook.h_2;
import com.facebook.o;
import com.facebook.w_2;
import com.facebook.x_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.ExoPlayerImplInternal$PlaybackInfoUpdate;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.a0_2;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.b0_2;
import com.google.android.exoplayer2.b1_2;
import com.google.android.exoplayer2.d1_2;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.ads.ServerSideAdInsertionMediaSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.z_2;

import j7.n_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.q;

import org.json.JSONException;
import org.json.JSONObject;

import u6.g_2;

public final class a_2 implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 each have their own case, and every other value,
     * including 29, goes to the default branch.
     */
    public final int kind;
    /**
     * Second operand of the chosen action. Its runtime type must match the cast used by that
     * kind's branch.
     */
    public final Object argument;
    /**
     * First operand of the chosen action, usually the object whose method or state the branch
     * uses.
     */
    public final Object target;

    /**
     * Shorthand for kind 1 that cancels one work item by id. It stores the manager as argument and
     * the id as target, which is the same as calling a_2(id, workManagerImpl, 1).
     */
    public a_2(WorkManagerImpl workManagerImpl, UUID id) {
        this.kind = 1;
        this.argument = workManagerImpl;
        this.target = id;
    }

    /**
     * The parameter order is target, argument, kind. Swapping the first two passes the objects to
     * the wrong casts in run().
     */
    public a_2(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                WorkDatabase workDatabase = (WorkDatabase) this.target;
                WorkManagerImpl workManagerImpl = (WorkManagerImpl) this.argument;
                // The id list is fetched once before the loop, and each id is cancelled through
                // the same call that case 1 uses. An empty list cancels nothing.
                for (String workSpecId : (List<String>) workDatabase.h().g()) {
                    CancelWorkRunnable.a(workManagerImpl, workSpecId);
                }
                break;
            }
            case 1: {
                WorkManagerImpl workManagerImpl = (WorkManagerImpl) this.argument;
                // The UUID is turned into its string form because CancelWorkRunnable.a takes the
                // string id, as in case 0.
                String uuid = ((UUID) this.target).toString();
                CancelWorkRunnable.a(workManagerImpl, uuid);
                break;
            }
            case 2: {
                JobService service = (JobInfoSchedulerService) this.target;
                JobParameters params = (JobParameters) this.argument;
                // Passing false to JobService.jobFinished reports the job as done without asking
                // the scheduler to reschedule it.
                service.jobFinished(params, false);
                break;
            }
            case 3: {
                com.google.android.exoplayer2.source.ads.a_2 prepareListener =
                        (com.google.android.exoplayer2.source.ads.a_2) this.target;
                MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.argument;
                AdsMediaSource adsMediaSource = prepareListener.b;
                // Hands the ads loader the ad group index and the index within that group taken
                // from the period id, so that it can mark that one ad as prepared.
                adsMediaSource.adsLoader.handlePrepareComplete(adsMediaSource, mediaPeriodId.adGroupIndex,
                        mediaPeriodId.adIndexInAdGroup);
                break;
            }
            case 4: {
                com.google.android.exoplayer2.source.ads.b_2 componentListener =
                        (com.google.android.exoplayer2.source.ads.b_2) this.target;
                AdPlaybackState adPlaybackState = (AdPlaybackState) this.argument;
                // The playback state is forwarded only while componentListener.b is false.
                // Otherwise the update is dropped.
                if (!componentListener.b) {
                    componentListener.c.onAdPlaybackState(adPlaybackState);
                }
                break;
            }
            case 5:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) this.target, (ImmutableMap) this.argument);
                break;
            case 6: {
                g_2 app = (g_2) this.target;
                TaskCompletionSource result = (TaskCompletionSource) this.argument;
                // app.b() is called before the context and the store key are read from app.
                app.b();
                Context context = app.a;
                String storeKey = app.g();
                Preconditions.h(context);
                Preconditions.e(storeKey);
                // The file name ends with the store key, so each key gets its own preferences
                // file. Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.firebase.appcheck.debug.store."
                        .concat(storeKey), 0);
                String uuid2 = sharedPreferences.getString("com.google.firebase.appcheck.debug.DEBUG_SECRET", null);
                // A secret is generated only when none is stored, so later runs return the same
                // value. apply() writes in the background, so the task can complete before the
                // write reaches disk.
                if (uuid2 == null) {
                    uuid2 = UUID.randomUUID().toString();
                    sharedPreferences.edit()
                            .putString("com.google.firebase.appcheck.debug.DEBUG_SECRET", uuid2).apply();
                }
                Log.d("b7.a", "Enter this debug secret into the allow list in the Firebase Console for your project: " + uuid2);
                // Completes the task with either the stored secret or the newly generated one.
                result.setResult(uuid2);
                break;
            }
            case 7: {
                f_2 tokenStore = (f_2) this.target;
                c7.b_2 token = (c7.b_2) this.argument;
                n_2 preferences = tokenStore.e.a;
                // A non-null token is stored as JSON with type DEFAULT_APP_CHECK_TOKEN. A null
                // token clears the stored string and sets the type to UNKNOWN_APP_CHECK_TOKEN.
                if (token != null) {
                    SharedPreferences.Editor editor = ((SharedPreferences) preferences.get()).edit();
                    String serializedToken;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("token", token.a);
                        object.put("receivedAt", token.b);
                        object.put("expiresIn", token.c);
                        serializedToken = object.toString();
                    } catch (JSONException e) {
                        Log.e("c7.b", "Could not serialize token: " + e.getMessage());
                        // If serialization fails, null is written under the token key, but the
                        // type is still written as DEFAULT_APP_CHECK_TOKEN.
                        serializedToken = null;
                    }
                    editor.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", serializedToken)
                            .putString("com.google.firebase.appcheck.TOKEN_TYPE", "DEFAULT_APP_CHECK_TOKEN")
                            .apply();
                } else {
                    ((SharedPreferences) preferences.get()).edit()
                            .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                            .putString("com.google.firebase.appcheck.TOKEN_TYPE", "UNKNOWN_APP_CHECK_TOKEN")
                            .apply();
                }
                break;
            }
            case 8:
                ApsAdViewImpl.e((ApsAdViewImpl) this.target, (String) this.argument);
                break;
            case 9:
                ApsAdViewWebBridge.a((ApsAdViewWebBridge) this.target, (String) this.argument);
                break;
            case 10:
                AppLovinFullscreenActivity.e((AppLovinFullscreenActivity) this.target, (Long) this.argument);
                break;
            case 11:
                AppLovinFullscreenActivity.f((AppLovinFullscreenActivity) this.target, (p2_2) this.argument);
                break;
            case 12:
                com.applovin.impl.adview.a_2.a((com.applovin.impl.adview.a_2) this.target, (MotionEvent) this.argument);
                break;
            case 13:
                com.applovin.impl.adview.a_2.t((com.applovin.impl.adview.a_2) this.target, (WebView) this.argument);
                break;
            case 14:
                com.applovin.impl.adview.a_2.p((com.applovin.impl.adview.a_2) this.target, (AppLovinAd) this.argument);
                break;
            case 15:
                com.applovin.impl.sdk.nativeAd.b_2.e((com.applovin.impl.sdk.nativeAd.b_2) this.target,
                        (AppLovinNativeAdImpl) this.argument);
                break;
            case 16:
                ImageViewUtils.b((ImageView) this.target, (Bitmap) this.argument);
                break;
            case 17:
                AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) this.target, (AppLovinAd) this.argument);
                break;
            case 18: {
                // Two passes follow. First, each Pair in target has pair.first.a(pair.second)
                // called in list order. Then each refresh recorded in the manager's list d is
                // applied.
                ArrayList callbacks = (ArrayList) this.target;
                w_2 manager = (w_2) this.argument;
                int callbackCount = callbacks.size();
                int index = 0;
                while (index < callbackCount) {
                    Object element = callbacks.get(index);
                    index++;
                    Pair pair = (Pair) element;
                    o firstObj = (o) pair.first;
                    Object secondObj = pair.second;
                    firstObj.a((x_2) secondObj);
                }
                ArrayList refreshes = manager.d;
                int refreshCount = refreshes.size();
                int refreshIndex = 0;
                while (refreshIndex < refreshCount) {
                    Object element = refreshes.get(refreshIndex);
                    refreshIndex++;
                    e_2 refresh = (e_2) element;
                    com.facebook.f_2 appResponse = refresh.a;
                    com.facebook.a_2 currentAccessToken = refresh.b;
                    AtomicBoolean permissionsCallSucceeded = refresh.c;
                    Set permissions = refresh.d;
                    Set declinedPermissions = refresh.e;
                    Set expiredPermissions = refresh.f;
                    AtomicBoolean refreshInProgress = refresh.g.d;
                    String accessToken = appResponse.a;
                    int expiresAt = appResponse.b;
                    Long dataAccessExpiresAt = appResponse.d;
                    String graphDomain = appResponse.e;
                    // The in-progress flag is cleared whichever way this refresh ends.
                    try {
                        w6.b_2 managerHolder = h_2.f;
                        // A refresh is applied only when a current token exists, its i equals the
                        // refreshed token's i, and either the permissions call succeeded or the
                        // response has a non-null token or a non-zero b.
                        if (managerHolder.a().c != null) {
                            com.facebook.a_2 latestToken = managerHolder.a().c;
                            if ((latestToken != null ? latestToken.i : null) == currentAccessToken.i
                                    && (permissionsCallSucceeded.get() || accessToken != null || expiresAt != 0)) {
                                Date expires = currentAccessToken.a;
                                // A non-zero b is an absolute time in seconds, so b = 100 gives
                                // Date(100000). Otherwise a non-zero c is seconds from now: c =
                                // 3600 gives the current time plus 3,600,000 ms. If both are zero,
                                // the old expiry is kept. Multiplying by 1000L does the arithmetic
                                // in long.
                                if (appResponse.b != 0) {
                                    expires = new Date(appResponse.b * 1000L);
                                } else if (appResponse.c != 0) {
                                    expires = new Date(appResponse.c * 1000L + new Date().getTime());
                                }
                                if (accessToken == null) {
                                    // A response without a token keeps the current token string,
                                    // so only the expiry, the permissions or the domain may
                                    // change.
                                    accessToken = currentAccessToken.e;
                                }
                                Date now = new Date();
                                // dataAccessExpiresAt is in seconds and is scaled to milliseconds.
                                // When it is absent, the current token's j_2 date is kept.
                                Date tokenExpirationDate = dataAccessExpiresAt != null
                                        ? new Date(dataAccessExpiresAt * 1000L) : currentAccessToken.j_2;
                                // The three permission sets come from the refresh only when its
                                // permissions call succeeded; otherwise they are copied from the
                                // current token. The new token's refresh time is now.
                                managerHolder.a().c(new com.facebook.a_2(accessToken, currentAccessToken.h, currentAccessToken.i,
                                        (Collection) (permissionsCallSucceeded.get() ? permissions : currentAccessToken.b),
                                        (Collection) (permissionsCallSucceeded.get() ? declinedPermissions : currentAccessToken.c),
                                        (Collection) (permissionsCallSucceeded.get() ? expiredPermissions : currentAccessToken.d),
                                        currentAccessToken.f, expires, now, tokenExpirationDate,
                                        graphDomain != null ? graphDomain : currentAccessToken.k), true);
                            }
                        }
                    } finally {
                        // Runs even when building or storing the token throws. The exception still
                        // propagates and ends the loop, so later refreshes in the list are not
                        // processed.
                        refreshInProgress.set(false);
                    }
                }
                break;
            }
            case 19: {
                AccessTokenAppIdPair accessTokenAppId = (AccessTokenAppIdPair) this.target;
                AppEvent appEvent = (AppEvent) this.argument;
                // The body runs only while e_2's class is absent from p2.a_2.a. Any Throwable is
                // caught and passed to p2.a_2.a together with that class, so nothing escapes
                // run().
                if (!p2.a_2.a.contains(com.facebook.appevents.e_2.class)) {
                    try {
                        com.facebook.appevents.b_2 eventQueue = com.facebook.appevents.e_2.a;
                        // Adding to the per-app session events is done while holding the queue's
                        // lock. An id with no session events drops the event.
                        synchronized (eventQueue) {
                            com.facebook.appevents.n_2 sessionEvents = eventQueue.c(accessTokenAppId);
                            if (sessionEvents != null) {
                                sessionEvents.a(appEvent);
                            }
                        }
                        // With more than 100 queued events (101 is the first count that qualifies)
                        // and a flush behaviour other than EXPLICIT_ONLY, a flush starts at once
                        // with reason EVENT_THRESHOLD.
                        if (j9.a_2.n() != AppEventsLogger$FlushBehavior.EXPLICIT_ONLY
                                && com.facebook.appevents.e_2.a.b() > 100) {
                            com.facebook.appevents.e_2.d(FlushReason.EVENT_THRESHOLD);
                        } else if (com.facebook.appevents.e_2.c == null) {
                            com.facebook.appevents.e_2.c = com.facebook.appevents.e_2.b.schedule(com.facebook.appevents.e_2.d,
                                    15L, TimeUnit.SECONDS);
                        }
                    } catch (Throwable e) {
                        p2.a_2.a(e, com.facebook.appevents.e_2.class);
                    }
                }
                break;
            }
            case 20: {
                AccessTokenAppIdPair accessTokenAppId = (AccessTokenAppIdPair) this.target;
                com.facebook.appevents.n_2 sessionEvents = (com.facebook.appevents.n_2) this.argument;
                if (!p2.a_2.a.contains(com.facebook.appevents.e_2.class)) {
                    try {
                        // The same guard and catch as case 19 wrap a single call that passes the
                        // id and its session events to f_2.I.
                        com.facebook.appevents.f_2.I(accessTokenAppId, sessionEvents);
                    } catch (Throwable e) {
                        p2.a_2.a(e, com.facebook.appevents.e_2.class);
                    }
                }
                break;
            }
            case 21: {
                Context context = (Context) this.target;
                com.facebook.appevents.h_2 eventsLogger = (com.facebook.appevents.h_2) this.argument;
                Bundle eventParams = new Bundle();
                // sdkKits and eventKits are parallel arrays: index i pairs a class name with its
                // event key and with bit i of the mask. Both arrays must keep the same length and
                // order.
                String[] sdkKits = {"com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService"};
                String[] eventKits = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
                int kitsBitmask = 0;
                int i2 = 0;
                int length = sdkKits.length;
                while (true) {
                    if (i2 >= length) {
                        break;
                    }
                    String sdkKit = sdkKits[i2];
                    String eventKit = eventKits[i2];
                    try {
                        // A class that loads sets its event key to 1 and its bit in the mask.
                        // ClassNotFoundException means the kit is absent and is ignored. If only
                        // indexes 0 and 3 load, the mask is 1 | 8 = 9.
                        Class.forName(sdkKit);
                        eventParams.putInt(eventKit, 1);
                        kitsBitmask |= 1 << i2;
                    } catch (ClassNotFoundException e) {
                    }
                    i2++;
                }
                SharedPreferences sp = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0);
                // The initialize event is logged only when the mask differs from the stored one,
                // with 0 assumed when nothing is stored. A first run that finds no kits therefore
                // logs nothing.
                if (sp.getInt("kitsBitmask", 0) != kitsBitmask) {
                    sp.edit().putInt("kitsBitmask", kitsBitmask).apply();
                    eventsLogger.g(eventParams, "fb_sdk_initialize");
                    break;
                }
                break;
            }
            case 22: {
                Integer user = (Integer) this.target;
                List events = (List) this.argument;
                // Acts only when q.G is false for g_2.a and true for g_2.b. Otherwise the events
                // are dropped.
                if (!q.G(com.facebook.appevents.cloudbridge.g_2.a, user)
                        && q.G(com.facebook.appevents.cloudbridge.g_2.b, user)) {
                    // e counts how many times events have been put back. With e = 4 the events are
                    // prepended and e becomes 5; the next such run clears the whole buffer and
                    // resets e to 0.
                    if (com.facebook.appevents.cloudbridge.g_2.e >= 5) {
                        com.facebook.appevents.cloudbridge.g_2.b().clear();
                        com.facebook.appevents.cloudbridge.g_2.e = 0;
                    } else {
                        // Inserting at index 0 places the returned events ahead of anything
                        // buffered since.
                        com.facebook.appevents.cloudbridge.g_2.b().addAll(0, events);
                        com.facebook.appevents.cloudbridge.g_2.e++;
                    }
                }
                break;
            }
            case 23: {
                b0_2 player = (b0_2) this.target;
                ExoPlayerImplInternal$PlaybackInfoUpdate playbackInfoUpdate = (ExoPlayerImplInternal$PlaybackInfoUpdate) this.argument;
                boolean positionDiscontinuity = true;
                // Pending acknowledgements are decremented first. With G = 3 and 2 acks, G becomes
                // 1 and only the discontinuity and play-when-ready reasons are recorded; a later
                // update with 1 ack reaches 0 and is applied.
                int pendingOperationAcks = player.G -= playbackInfoUpdate.operationAcks;
                if (playbackInfoUpdate.positionDiscontinuity) {
                    player.H = playbackInfoUpdate.discontinuityReason;
                    player.I = true;
                }
                if (playbackInfoUpdate.hasPlayWhenReadyChangeReason) {
                    player.J = playbackInfoUpdate.playWhenReadyChangeReason;
                }
                if (pendingOperationAcks == 0) {
                    Timeline newTimeline = playbackInfoUpdate.playbackInfo.a;
                    // When a non-empty timeline becomes empty, v0 is set to -1 and w0 to 0.
                    if (!player.u0.a.isEmpty() && newTimeline.isEmpty()) {
                        player.v0 = -1;
                        player.w0 = 0L;
                    }
                    if (!newTimeline.isEmpty()) {
                        // A non-empty timeline is cast to d1_2, and its per-child timelines are
                        // copied into player.n by index. checkState throws if the two counts
                        // differ.
                        List timelines = Arrays.asList(((d1_2) newTimeline).e);
                        Assertions.checkState(timelines.size() == player.n.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((a0_2) player.n.get(i)).b = (Timeline) timelines.get(i);
                        }
                    }
                    boolean pendingDiscontinuity = player.I;
                    // Stays at the unset time value unless a discontinuity position is computed.
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (pendingDiscontinuity) {
                        // A pending discontinuity is dropped when the period id and the requested
                        // position both equal the current ones.
                        if (playbackInfoUpdate.playbackInfo.b.equals(player.u0.b)
                                && playbackInfoUpdate.playbackInfo.d == player.u0.r) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            if (!newTimeline.isEmpty() && !playbackInfoUpdate.playbackInfo.b.isAd()) {
                                b1_2 playbackInfo = playbackInfoUpdate.playbackInfo;
                                MediaPeriodId periodId = playbackInfo.b;
                                long requestedPositionUs = playbackInfo.d;
                                Object periodUid = periodId.periodUid;
                                Timeline.Period period = player.m;
                                newTimeline.getPeriodByUid(periodUid, period);
                                // For a content period, the position is relative to the window: a
                                // period starting 2,000,000 us into the window with 500,000 us
                                // requested gives 2,500,000 us. For an ad, or for an empty
                                // timeline, the raw requested position is used.
                                discontinuityPositionUs = period.getPositionInWindowUs() + requestedPositionUs;
                            } else {
                                discontinuityPositionUs = playbackInfoUpdate.playbackInfo.d;
                            }
                        }
                    } else {
                        positionDiscontinuity = false;
                    }
                    // The pending flag is cleared before the update is applied, so the next batch
                    // starts with no pending discontinuity.
                    player.I = false;
                    player.x(playbackInfoUpdate.playbackInfo, 1, player.J, false, positionDiscontinuity, player.H,
                            discontinuityPositionUs, -1, false);
                }
                break;
            }
            case 24:
                SimpleBasePlayer.a((SimpleBasePlayer) this.target, (z_2) this.argument);
                break;
            case 25:
                AudioRendererEventListener.EventDispatcher.c((AudioRendererEventListener.EventDispatcher) this.target, (String) this.argument);
                break;
            case 26:
                DefaultAudioSink.a((AudioTrack) this.target, (ConditionVariable) this.argument);
                break;
            case 27: {
                com.google.android.exoplayer2.drm.h_2 sessionReference = (com.google.android.exoplayer2.drm.h_2) this.target;
                Format playbackFormat = (Format) this.argument;
                DefaultDrmSessionManager sessionManager = sessionReference.d;
                // A session is preacquired only while the manager has outstanding prepare calls
                // and sessionReference.c is false. The acquired session is stored on the
                // reference, and the reference is added to the manager's preacquired list.
                // checkNotNull throws if the playback looper is null.
                if (sessionManager.prepareCallsCount != 0 && !sessionReference.c) {
                    sessionReference.b = sessionManager.acquireSession(Assertions.checkNotNull(sessionManager.playbackLooper), sessionReference.a, playbackFormat, false);
                    sessionManager.preacquiredSessionReferences.add(sessionReference);
                    break;
                }
                break;
            }
            case 28:
                DownloadHelper.c((DownloadHelper) this.target, (IOException) this.argument);
                break;
            default:
                // Handles kind 29 and any unknown kind.
                DownloadHelper.f((DownloadHelper) this.target, (DownloadHelper.Callback) this.argument);
                break;
        }
    }
}
