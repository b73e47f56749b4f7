/*
 * Runs one of many unrelated deferred jobs from a single Runnable. Each constructor stores a
 * target object and an integer kind, and run() casts the target to the type that kind expects,
 * then performs that job on it. Kind and target are set together at construction and never change,
 * so a caller must pair them correctly or run() fails with a ClassCastException. Some kinds repost
 * the same instance on a Handler to poll chat scroll views. Others build the measurement upload
 * controller or a realtime database connection step by step, and the rest forward a single
 * callback, notification or timeout.
 */
package app.dispatch3;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.MediaView;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.internal.k0_2;
import com.google.android.gms.common.api.internal.zaar;
import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.api.internal.zacl;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.gms.measurement.internal.zzal;
import com.google.android.gms.measurement.internal.zzfx;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhe;
import com.google.android.gms.measurement.internal.zzhk;
import com.google.android.gms.measurement.internal.zzht;
import com.google.android.gms.measurement.internal.zzhz;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zznf;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zznn;
import com.google.android.gms.measurement.internal.zzoc;
import com.google.android.gms.measurement.internal.zzok;
import com.google.android.gms.measurement.internal.zzpg;
import com.google.android.gms.measurement.internal.zzph;
import com.google.android.gms.measurement.internal.zzpp;
import com.google.android.gms.measurement.internal.zzr;
import com.google.android.gms.measurement.internal.zzw;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.norrania.gemmy.AppState;
import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.ReviewDialog;
import com.norrania.gemmy.services.AuthStateCallback;
import com.norrania.gemmy.ui.chat.ChatFragment;
import com.norrania.gemmy.ui.chat.SavedChatFragment;
import com.norrania.gemmy.ui.image.ImageChatFragment;

import measurement.BackgroundTransition;
import measurement.DelayedTask;
import measurement.EngagementTimer;
import measurement.ServiceCallTask;
import measurement.ServiceTask;
import measurement.TriggerTask;
import measurement.UploadRegistry;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runnable that performs one of several tasks on its target, chosen by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * The object the selected job acts on. Its runtime type must match the cast in the case chosen
     * by kind; it is not checked until run() executes.
     */
    public final Object target;
    /**
     * Selects the case in run(). Values 0 to 22 have explicit cases, and any other value falls to
     * the default branch, which treats the target as a billing async timeout.
     */
    public final int kind;

    /**
     * Fixes kind 5 for this target. requireNonNull makes a null target fail here, at construction,
     * rather than later inside run() on whichever thread executes it.
     */
    public DispatchTask(zacl target) {
        this.kind = 5;
        this.target = Objects.requireNonNull(target);
    }

    /**
     * Fixes kind 14, which builds the upload controller. The second argument only selects this
     * overload and is not stored.
     */
    public DispatchTask(zzpg target, zzph zzph) {
        this.kind = 14;
        this.target = target;
    }

    /**
     * The general constructor: the caller supplies the kind directly and must pass a target whose
     * type is the one that case casts to.
     */
    public DispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 10. The boolean only distinguishes this overload from the others and is not kept;
     * run() reads only the target.
     */
    public DispatchTask(measurement.UploadTrigger target, boolean value) {
        this.kind = 10;
        this.target = target;
    }

    /**
     * Each case returns after its single job. Case 0 is the exception: it never returns, so a
     * kind-0 instance occupies its thread permanently.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Case 0 blocks on ReferenceQueue.remove() and passes each dequeued reference,
                // cast to CleanableReference, to the cleaner's process(). The while(true) loop has
                // no exit.
                ReferenceCleaner cleaner = (ReferenceCleaner) this.target;
                while (true) {
                    try {
                        cleaner.process((CleanableReference) ((ReferenceQueue<?>) cleaner.queue).remove());
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the thread's interrupt status, so
                        // it is set again here before the loop continues.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            case 1: {
                // Case 1 calls a() on the target's field c and passes the target itself as the
                // argument.
                com.bumptech.glide.j manager = (com.bumptech.glide.j) this.target;
                manager.c.a(manager);
                return;
            }
            case 2: {
                // Case 2 rebuilds the media view's backing implementation. The existing child
                // views and the old component API are dropped first. A new media view API is then
                // created through a loader built from the stored constructor parameters' context.
                MediaView mediaView = (MediaView) this.target;
                mediaView.removeAllViews();
                mediaView.mAdComponentViewApi = null;
                mediaView.mMediaViewApi =
                        DynamicLoaderFactory.makeLoader(
                                        mediaView.mConstructorParams.getContext())
                                .createMediaViewApi();
                // The new API is attached to the view before initialize() runs, so it is already
                // bound to this view when initialize() receives the same view and the original
                // constructor parameters.
                mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi);
                mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView);
                return;
            }
            case 3: {
                zaar owner = (zaar) this.target;
                // Case 3 cancels the availability error notification at most once per process.
                // getAndSet(true) returns false only for the first caller, so every later run
                // skips the cancel.
                GoogleApiAvailabilityLight googleApiAvailabilityLight = owner.d;
                Context context = owner.c;
                // getClass() works as a null check on the availability object: it throws
                // NullPointerException if owner.d is null, before any other work is done.
                googleApiAvailabilityLight.getClass();
                if (!GooglePlayServicesUtilLight.a.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager =
                                (NotificationManager)
                                        context.getSystemService("notification");
                        // getSystemService can return null. In that case the cancel is skipped
                        // rather than throwing, and the once-only flag stays set anyway.
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                        }
                    } catch (SecurityException e) {
                        // A SecurityException from the notification service is logged at debug
                        // level and swallowed. Because the flag was already set by getAndSet, no
                        // later run retries the cancel.
                        Log.d(
                                "GooglePlayServicesUtil",
                                "Suppressing Security Exception %s in"
                                        + " cancelAvailabilityErrorNotifications.",
                                e);
                    }
                }
                return;
            }
            case 4: {
                ((zabk) this.target).a();
                return;
            }
            // Case 5 builds a ConnectionResult with code 4, no pending intent and no message, and
            // hands it to b() on the target's field g.
            case 5: {
                ((zacl) this.target)
                        .g.b(new ConnectionResult(4, null, null));
                return;
            }
            case 6: {
                // Case 6 calls l() while holding the lock m. The return inside the try still
                // passes through finally, so the lock is released on normal completion and also
                // when l() throws.
                k0_2 client = (k0_2) this.target;
                client.m.lock();
                try {
                    client.l();
                    return;
                } finally {
                    client.m.unlock();
                }
            }
            case 7: {
                // Case 7 is a self-rescheduling poll on the fragment's main handler. Every 500 ms
                // it reads the chat content height, refreshes the scroll-to-bottom button, and
                // stops once the height has stayed the same for five checks in a row. For example,
                // if the height changes to 800 on one run, five later runs that also see 800 raise
                // the count from 1 to 5, and the stop happens on that fifth run, about 2.5 s after
                // the change.
                final ChatFragment chatFragment = (ChatFragment) this.target;
                final Handler handler = chatFragment.mainHandler;
                // If K or the scroll view's first child is null, the whole body is skipped and
                // nothing is reposted, so the polling chain ends silently.
                View v = chatFragment.K;
                NestedScrollView scrollView =
                        v != null
                                ? (NestedScrollView) v.findViewById(R.id.chatNSV)
                                : null;
                View scHolder = (scrollView != null) ? scrollView.getChildAt(0) : null;

                if (scrollView != null && scHolder != null) {
                    int currentHeight = scHolder.getHeight();
                    int scrollY = scrollView.getScrollY();
                    // maxScrollY is the content height minus the viewport height, for example 2400
                    // - 1600 = 800. It is only logged, and it is negative when the content is
                    // shorter than the viewport.
                    int maxScrollY = currentHeight - scrollView.getHeight();
                    Log.d(
                            "ChatScroll",
                            "→ ScrollY: "
                                    + scrollY
                                    + " | TargetY: "
                                    + currentHeight
                                    + " | MaxScrollY: "
                                    + maxScrollY);
                    chatFragment.updateScrollToBottomButton(scrollView);

                    // Increase stableHeightChecks each time the same height is observed
                    if (chatFragment.lastContentHeight == currentHeight) {
                        chatFragment.stableHeightChecks++;
                    } else {
                        // Any change in height resets the count to zero and records the new
                        // height. Only an unbroken run of equal readings reaches the stop
                        // threshold.
                        chatFragment.stableHeightChecks = 0;
                        chatFragment.lastContentHeight = currentHeight;
                    }

                    // If it's 'stuck' after 5 attempts, stop repeating
                    if (chatFragment.stableHeightChecks >= 5) {
                        Log.d("ChatScroll", "Stable height reached — stopping scrollRunnable");

                        View v2 = chatFragment.K;
                        if (v2 != null) {
                            ConstraintLayout con = v2.findViewById(R.id.nestcon);
                            if (con != null) {
                                // The bottom padding is given in dp and converted to pixels by
                                // multiplying by the display density. With 0 dp the result is 0 px
                                // on every screen.
                                int dpPadding = 0;
                                int px = (int)(dpPadding * chatFragment.G().getDisplayMetrics().density);
                                con.setPadding(0, 0, 0, px);
                            }
                        }

                        Context context = chatFragment.D();
                        if (context != null) {
                            // Each time the content settles counts as one response. The count kept
                            // in the "subs" preferences goes up by one and is saved with apply(),
                            // which writes asynchronously.
                            SharedPreferences prefs = context.getSharedPreferences("subs", Context.MODE_PRIVATE);
                            if (prefs != null) {
                                int responseCount = prefs.getInt("response_count", 0) + 1;
                                prefs.edit().putInt("response_count", responseCount).apply();
                                boolean reviewAgreed   = prefs.getBoolean("ReviewAgreed",   false);

                                // The review dialog shows on the first counted response and on
                                // every multiple of five: 1, 5, 10, 15 and so on. It never shows
                                // once ReviewAgreed is true. For example, a count of 7 shows
                                // nothing and a count of 10 shows the dialog.
                                if (!reviewAgreed&&(responseCount == 1 || responseCount % 5 == 0)) {
                                    FragmentActivity activity = chatFragment.B();
                                    // Only a MainActivity host can show the dialog. A null
                                    // activity or a different host skips it, but the response
                                    // count has already been incremented.
                                    MainActivity mainActivity = (activity instanceof MainActivity) ? (MainActivity) activity : null;
                                    if (mainActivity != null) {
                                        Dialog myDialog = new ReviewDialog(mainActivity);
                                        Window w = myDialog.getWindow();
                                        // The window background is replaced with a transparent
                                        // drawable, so only the dialog layout's own drawing is
                                        // visible around the content.
                                        if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        myDialog.show();
                                        // The global reviewPending flag is reset only on the path
                                        // where the dialog is actually shown.
                                        AppState.reviewPending = false;
                                        }
                                    }
                                }

                        }

                        // removeCallbacks(this) drops any pending post of this same instance, so
                        // no queued copy keeps polling after the stop condition is met.
                        handler.removeCallbacks(this);
                        return;
                    }
                    else {
                        // The same instance is reposted rather than a new task, which keeps one
                        // chain that removeCallbacks(this) can cancel.
                        handler.postDelayed(this, 500);
                    }
                }
                return;
            }
            case 8: {
                // Case 8 repeats the case 7 polling for the saved chat screen, with its own scroll
                // view id and its own counter field. When the height becomes stable it only resets
                // the padding and stops. It does not touch the response count or the review
                // dialog.
                final SavedChatFragment chatFragment = (SavedChatFragment) this.target;
                final Handler handler = chatFragment.mainHandler;
                View v = chatFragment.K;
                NestedScrollView scrollView = (v != null) ? (NestedScrollView) v.findViewById(R.id.savedNSV) : null;
                View scHolder = (scrollView != null) ? scrollView.getChildAt(0) : null;

                if (scrollView != null && scHolder != null) {
                    int currentHeight = scHolder.getHeight();
                    int scrollY = scrollView.getScrollY();
                    int maxScrollY = currentHeight - scrollView.getHeight();
                    Log.d("ChatScroll", "→ ScrollY: " + scrollY + " | TargetY: " + currentHeight + " | MaxScrollY: " + maxScrollY);
                    chatFragment.updateScrollToBottomButton(scrollView);

                    if (chatFragment.lastContentHeight == currentHeight) {
                        chatFragment.stableHeightCount++;
                    } else {
                        chatFragment.stableHeightCount = 0;
                        chatFragment.lastContentHeight = currentHeight;
                    }

                    if (chatFragment.stableHeightCount >= 5) {
                        Log.d("ChatScroll", "Stable height reached — stopping scrollRunnable");
                        View v2 = chatFragment.K;
                        if (v2 != null) {
                            ConstraintLayout con = v2.findViewById(R.id.nestcon);
                            if (con != null) {
                                // The padding is 0 multiplied by the density, which is always 0
                                // px.
                                int px = (int) (0 * chatFragment.G().getDisplayMetrics().density);
                                con.setPadding(0, 0, 0, px);
                            }
                        }
                        handler.removeCallbacks(this);
                        return;
                    } else {
                        handler.postDelayed(this, 500);
                    }
                }
                return;
            }
            case 9: {
                // Case 9 calls x() on the image chat scroll view every 500 ms, passing the content
                // height, 1000 and false. It has no stable-height stop.
                ImageChatFragment imageChatFragment = (ImageChatFragment) this.target;
                View v = imageChatFragment.K;
                NestedScrollView scrollView =
                        v != null
                                ? (NestedScrollView) v.findViewById(R.id.chatImageNSV)
                                : null;

                if (scrollView != null) {
                    View scHolder = scrollView.getChildAt(0);

                    int currentHeight = scHolder.getHeight();
                    scrollView.x(currentHeight, 1000, false);
                }

                // Reposting depends only on isVisible, not on whether the scroll view was found.
                // The loop keeps running while the view is missing and ends only when isVisible is
                // false.
                if (imageChatFragment.isVisible) {
                    imageChatFragment.uiHandler.postDelayed(this, 500);
                }
                return;
            }
            // Case 10 reaches the upload controller through the trigger's controller field and
            // calls N() on it. Case 14 makes the same call as its final step.
            case 10:
                ((zzpg) ((measurement.UploadTrigger) this.target).controller).N();
                return;
            case 11: {
                // Case 11 builds a ComponentName for the measurement service class from the app
                // context held by the service's owner, and passes it to the service's E().
                zznl service = ((zznf) this.target).c;
                Context context2 = ((zzic) service.b).a;
                service.E(
                        new ComponentName(
                                context2,
                                "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            }
            case 12: {
                // Case 12 unwraps the target's field c to reach the measurement service. It does
                // not do the work inline; it queues a ServiceTask in mode 0 on the app's
                // scheduler.
                zznl service = ((zznf) ((com.google.common.util.concurrent.u_2) this.target).c)
                        .c;
                zzhz scheduler = ((zzic) service.b).g;
                zzic.m(scheduler);
                scheduler.C(new ServiceTask(service, 0));
                return;
            }
            case 13: {
                // Case 13 handles the app moving to the background. It logs the event, sets the
                // stored background flag, marks the tracker with e = true, and records engagement
                // time unless H() is true. It then calls the measurement service when allowed, and
                // schedules a batch upload when the N0 flag is on.
                BackgroundTransition transition = (BackgroundTransition) this.target;
                zzoc tracker = (zzoc) transition.session.tracker;
                tracker.t();
                zzic app = (zzic) tracker.b;
                zzgu log = app.f;
                Context context3 = app.a;
                zzic.m(log);
                log.n.a("Application going to the background");
                measurement.PersistedState state = app.e;
                zzic.k(state);
                state.backgroundFlag.set(true);
                tracker.t();
                tracker.e = true;
                zzal settings = app.d;
                // When H() is false, the transition's elapsedMillis is recorded on the engagement
                // timer, and the timer's pending delayed task is cancelled.
                if (!settings.H()) {
                    long elapsed = transition.elapsedMillis;
                    EngagementTimer timer = tracker.g;
                    timer.record(elapsed, false, false);
                    ((DelayedTask) timer.scheduler).cancel();
                }
                long timestamp = transition.timestampMillis;
                zzic.m(log);
                log.m.b("Application backgrounded at: timestamp_millis", Long.valueOf(timestamp));
                zzlj triggers = app.m;
                zzic.l(triggers);
                triggers.t();
                zzic triggerApp = (zzic) triggers.b;
                triggers.u();
                zznl service = triggerApp.p();
                service.t();
                service.u();
                // The service call is skipped when the first check holds but the version is below 242600
                serviceCall: {
                    // The labeled block lets the version check leave early with break. When A() is
                    // false, the version is not checked and the service call always runs.
                    if (service.A()) {
                        zzpp utils = ((zzic) service.b).i;
                        zzic.k(utils);
                        // The call is skipped only if the version is below 242600. For example,
                        // 242599 skips the call, while 242600 or higher makes it.
                        if (utils.Z() < 242600) {
                            break serviceCall;
                        }
                    }
                    zznl service2 = triggerApp.p();
                    service2.t();
                    service2.u();
                    // J(true) builds the request that a ServiceCallTask in mode 2 carries to H()
                    // on the service.
                    zzr request = service2.J(true);
                    service2.H(new ServiceCallTask(service2, request, 2));
                }
                // The upload latency defaults to 1000 ms. It is replaced by the per-package E
                // value only when T() returns false for this package name. The result is logged
                // and then passed to x() on u.
                if (settings.D(null, zzfy.N0)) {
                    zzpp utils = app.i;
                    zzic.k(utils);
                    long latencyMillis = 1000;
                    if (!utils.T(
                            context3.getPackageName(), settings.d)) {
                        latencyMillis = settings.A(
                                context3.getPackageName(), zzfy.E);
                    }
                    zzic.m(log);
                    log.o.b("[sgtm] Scheduling batch upload with minimum latency in"
                                    + " millis",
                            Long.valueOf(latencyMillis));
                    zzic.j(app.u);
                    app.u.x(latencyMillis);
                }
                return;
            }
            case 14: {
                // Case 14 builds the upload controller's parts in a fixed order. Each of the
                // hashing, store, session state, batcher, registry and upload-state components is
                // created with the controller, has v() called where shown, and is then stored in
                // its field. The trigger is created last.
                zzpg uploader = (zzpg) this.target;
                uploader.c().t();
                zzhk hashing = new zzhk(uploader);
                uploader.k = hashing;
                measurement.LocalStore store = new measurement.LocalStore(uploader);
                store.v();
                uploader.c = store;
                zzht host = uploader.a;
                zzal config = uploader.e0();
                Preconditions.h(host);
                // The host object, checked first by Preconditions.h, is stored in the config's e
                // field so the config refers to it.
                config.e = host;
                zznn sessionState = new zznn(uploader);
                sessionState.v();
                uploader.i = sessionState;
                measurement.UploadBatcher batcher = new measurement.UploadBatcher(uploader);
                batcher.v();
                uploader.f = batcher;
                UploadRegistry registry = new UploadRegistry(uploader);
                registry.v();
                uploader.h = registry;
                zzok uploadState = new zzok(uploader);
                uploadState.v();
                uploader.e = uploadState;
                uploader.d = new measurement.UploadTrigger(uploader);
                // A mismatch between the counters r and s is only logged as a warning.
                // Initialization still continues, and m is set to true afterwards.
                if (uploader.r != uploader.s) {
                    uploader.b().g.c(
                            uploader.r, "Not all upload components initialized",
                            uploader.s);
                }
                uploader.m.set(true);
                uploader.b().o.a("UploadController is now fully initialized");
                uploader.c().t();
                measurement.LocalStore store2 = uploader.c;
                zzpg.U(store2);
                // prepare() runs on the store before the stale-row cleanup, which checks that the
                // database exists and then queries it.
                store2.prepare();
                measurement.LocalStore store3 = uploader.c;
                zzpg.U(store3);
                store3.t();
                store3.u();
                if (store3.databaseExists()) {
                    zzfx maxAge = zzfy.v0;
                    // A maximum age of 0 turns the cleanup off. Otherwise, rows whose timestamp
                    // differs from now by more than the maximum age are deleted. abs() makes this
                    // apply to both past and future timestamps. For example, with now at 1,000,000
                    // and a maximum age of 100,000, rows at 850,000 and 1,200,000 are deleted and
                    // a row at 950,000 is kept.
                    if (((Long) maxAge.a(null)).longValue() != 0) {
                        SQLiteDatabase database = store3.getDatabase();
                        zzic app = (zzic) store3.b;
                        // getClass() on the clock works only as a null check; the time actually
                        // used comes from System.currentTimeMillis().
                        app.k.getClass();
                        int delete =
                                database.delete(
                                        "trigger_uris",
                                        "abs(timestamp_millis - ?) >"
                                                + " cast(? as integer)",
                                        new String[] {
                                            String.valueOf(System.currentTimeMillis()),
                                            String.valueOf(maxAge.a(null))
                                        });
                        // Only a non-zero row count is logged, so an empty cleanup leaves no log
                        // entry.
                        if (delete > 0) {
                            zzgu log = app.f;
                            zzic.m(log);
                            log.o.b("Deleted stale trigger uris. rowsDeleted", Integer.valueOf(delete));
                        }
                    }
                }
                // A stored value of 0 means no time has been recorded, so the current time is
                // written once. Later runs see a non-zero value and keep the first one.
                if (uploader.i.i.a() == 0) {
                    zzhe firstOpenTime = uploader.i.i;
                    ((DefaultClock) uploader.g()).getClass();
                    firstOpenTime.b(System.currentTimeMillis());
                }
                // N() runs only after every component is wired and the stored state has been
                // prepared.
                uploader.N();
                return;
            }
            case 15: {
                // Case 15 passes the D flag value, unboxed from Long, as the delay to the same x()
                // scheduling call that case 13 uses.
                zzw owner = (zzw) this.target;
                zzic.j(owner.a.u);
                owner.a.u.x(((Long) zzfy.D.a(null))
                                .longValue());
                return;
            }
            case 16: {
                // Case 16 registers triggers only when O() returns 1. In that case any existing
                // client is disconnected first, and a TriggerTask in mode 3 then runs on a new
                // thread, away from the calling thread. Any other value only logs that the app is
                // not eligible.
                zzic app = (zzic) this.target;
                zzpp utils = app.i;
                zzlj triggers = app.m;
                zzic.k(utils);
                utils.t();
                if (utils.O() == 1) {
                    zzic.l(triggers);
                    triggers.t();
                    measurement.TriggerClient client = triggers.m;
                    // The client may be absent, for example on a first registration, so
                    // disconnect() is called only when one exists.
                    if (client != null) {
                        client.disconnect();
                    }
                    zzic.l(triggers);
                    TriggerTask task = new TriggerTask(triggers, 3);
                    new Thread(task).start();
                } else {
                    zzgu log = app.f;
                    zzic.m(log);
                    log.j.a("registerTrigger called but app not eligible");
                }
                return;
            }
            case 17: {
                // Case 17 notifies every registered auth state callback with the same auth
                // instance. Iterating a CopyOnWriteArrayList walks a snapshot, so a callback that
                // adds or removes listeners does not break the loop, and its change does not
                // affect this pass.
                FirebaseAuth auth = (FirebaseAuth) this.target;
                for (AuthStateCallback callback : (CopyOnWriteArrayList<AuthStateCallback>) auth.c) {
                    callback.onAuthStateChanged(auth);
                }
                return;
            }
            case 18: {
                // Case 18 performs a click on the end icon view, then jumps its drawables to their
                // current state so the state change does not animate.
                View endIcon = ((TextInputLayout) this.target).c.g;
                endIcon.performClick();
                endIcon.jumpDrawablesToCurrentState();
                return;
            }
            case 19: {
                // Case 19 clears E first. It then calls d("connection_idle") only if e() holds and
                // more than 60000 ms have passed since F. For example, with F at 10,000, a time of
                // 70,001 takes the idle branch and a time of 70,000 calls c() instead.
                com.google.firebase.database.connection.f_2 connection =
                        (com.google.firebase.database.connection.f_2) this.target;
                connection.E = null;
                long currentTimeMillis = System.currentTimeMillis();
                if (connection.e() && currentTimeMillis > connection.F + 60000L) {
                    connection.d("connection_idle");
                } else {
                    connection.c();
                }
                return;
            }
            case 20: {
                // Case 20 sets up the repository. It derives the host address from the repo info
                // and wraps both token providers with the run loop's executor. It then builds the
                // connection settings, creates the connection and registers listeners, and creates
                // the info and server view trees. Finally it replays saved writes in id order and
                // sets the authenticated and connected info values to false.
                dbcore.DataRepository repository = (dbcore.DataRepository) this.target;
                dbcore.HostInfo hostInfo = repository.repoInfo;
                String host = hostInfo.host;
                String namespace = hostInfo.namespace;
                boolean secure = hostInfo.secure;
                hostconfig.HostAddress address = new hostconfig.HostAddress(host, namespace, secure);
                dbcore.DatabaseConfig config = repository.config;
                platform.CallbackHolder platformHolder = config.getPlatform();
                logging.LogContext logContext = config.logger;
                platform.TokenProvider authTokenProvider = config.authTokenProvider;
                runloop.TaskContainer runLoop = config.runLoop;
                // If there is no run loop, l() is called with the "Custom run loops are not
                // supported!" message and the case returns, leaving the repository's connection
                // unset.
                if (runLoop != null) {
                    dbutil.TaskExecutor executor = (dbutil.TaskExecutor) runLoop.executor;
                    org.apache.commons.lang3.i authTokens =
                            new org.apache.commons.lang3.i(authTokenProvider, executor, 8);
                    platform.TokenProvider appCheckTokenProvider = config.appCheckTokenProvider;
                    if (runLoop != null) {
                        org.apache.commons.lang3.i appCheckTokens =
                                new org.apache.commons.lang3.i(appCheckTokenProvider, executor, 8);
                        if (runLoop != null) {
                            String userAgent = config.userAgent;
                            appcore.AppInstance app = config.app;
                            app.ensureActive();
                            String applicationId = app.options.applicationId;
                            // getDir with mode 0 (private) returns the "sslcache" directory in the
                            // app's private storage and creates it if missing. Its absolute path
                            // becomes the SSL cache setting.
                            String absolutePath = ((Context) config.getPlatform().first).getApplicationContext()
                                    .getDir("sslcache", 0).getAbsolutePath();
                            connconfig.ConnectionSettings settings = new connconfig.ConnectionSettings();
                            settings.logger = logContext;
                            settings.authTokens = authTokens;
                            settings.appCheckTokens = appCheckTokens;
                            settings.executor = executor;
                            settings.userAgent = userAgent;
                            settings.applicationId = applicationId;
                            settings.sslCacheDir = absolutePath;
                            platformHolder.getClass();
                            com.google.firebase.database.connection.f_2 connection =
                                    new com.google.firebase.database.connection.f_2(settings, address, repository);
                            ((appcore.AppInstance) platformHolder.second)
                                    .addLifecycleListener(new platform.ConnectionCloser(connection));
                            repository.connection = connection;
                            // Both token listeners are given the run loop executor, the same
                            // executor the token wrappers and the connection settings use.
                            config.authTokenProvider.addTokenListener(
                                    (dbutil.TaskExecutor) config.runLoop.executor,
                                    new dbcore.InfoTreeListener(repository));
                            config.appCheckTokenProvider.addTokenListener(
                                    (dbutil.TaskExecutor) config.runLoop.executor,
                                    new dbcore.ServerTreeListener(repository));
                            // p() is called only after the connection is stored on the repository
                            // and both token listeners are registered.
                            repository.connection.p();
                            kotlinx.serialization.json.internal.r serverStorage =
                                    new kotlinx.serialization.json.internal.r();
                            io.ktor.client.plugins.contentnegotiation.b_2 infoData =
                                    new io.ktor.client.plugins.contentnegotiation.b_2(12, false);
                            infoData.b = snapshot.NodeFactory.empty;
                            repository.infoData = infoData;
                            repository.pendingDisconnects = new io.ktor.client.engine.j(4);
                            dbutil.ListenerRegistry listeners = new dbutil.ListenerRegistry();
                            repository.eventQueue = new runloop.TaskContainer(null, 25, null, listeners);
                            kotlinx.serialization.json.internal.r infoStorage =
                                    new kotlinx.serialization.json.internal.r();
                            dbcore.InfoTreeListener infoListener = new dbcore.InfoTreeListener(repository);
                            repository.infoViews = new dbcore.ViewTree(config, infoStorage, infoListener);
                            dbcore.ServerTreeListener serverListener = new dbcore.ServerTreeListener(repository);
                            repository.serverViews = new dbcore.ViewTree(config, serverStorage, serverListener);
                            logsupport.ComponentLogger logger = repository.logger;
                            List list = Collections.EMPTY_LIST;
                            HashMap map = values.ServerValues.generateValues(repository.serverClock);
                            // lastWriteId starts at Long.MIN_VALUE, so any first id passes. Each
                            // later record must have a strictly larger id, and nextWriteId becomes
                            // that id plus one. For example, ids 3 then 7 leave nextWriteId at 8.
                            long lastWriteId = Long.MIN_VALUE;
                            for (dbcore.WriteRecord record : (List<dbcore.WriteRecord>) list) {
                                platform.CallbackHolder onComplete =
                                        new platform.CallbackHolder(repository, 12, record, false);
                                long writeId = record.writeId;
                                dbcore.DataPath path = record.path;
                                if (lastWriteId < writeId) {
                                    repository.nextWriteId = 1L + writeId;
                                    // Overwrites are sent with action "p" and the node's full
                                    // value. Server values in the node are resolved against the
                                    // current server views using the generated map. The result is
                                    // then applied to the server view tree in a store transaction.
                                    if (record.isOverwrite()) {
                                        if (logger.isDebugEnabled()) {
                                            logger.debug(androidx.camera.core.processing.util.a_2.m(writeId,
                                                    "Restoring overwrite with id "), new Object[0], null);
                                        }
                                        repository.connection.f("p", path.asString(),
                                                record.getOverwrite().toValue(true), null, onComplete);
                                        snapshot.DataNode overwrite = record.getOverwrite();
                                        dbcore.ViewTree serverViews = repository.serverViews;
                                        snapshot.DataNode resolved = values.ServerValues.resolveNode(overwrite,
                                                new dbcore.TreeValueProvider(serverViews, path), map);
                                        dbcore.ViewTree targetViews = repository.serverViews;
                                        dbcore.DataPath recordPath = record.path;
                                        snapshot.DataNode original = record.getOverwrite();
                                        long recordId = record.writeId;
                                        targetViews.getClass();
                                        dbutil.Checks.check("We shouldn't be persisting non-visible writes.", true);
                                        List result = (List) targetViews.store.runInTransaction(
                                                new dbcore.WriteOperation(targetViews, false, recordPath, original,
                                                        recordId, resolved, 0));
                                    } else {
                                        // Merges are sent with action "m" and the serialized
                                        // merge. The merge is resolved against the server views
                                        // with the same map and then applied in a transaction,
                                        // using mode 1 instead of 0.
                                        if (logger.isDebugEnabled()) {
                                            logger.debug(androidx.camera.core.processing.util.a_2.m(writeId,
                                                    "Restoring merge with id "), new Object[0], null);
                                        }
                                        repository.connection.f("m", path.asString(),
                                                record.getMerge().serialize(), null, onComplete);
                                        dbcore.CompoundUpdate resolvedMerge = values.ServerValues.resolveMerge(
                                                record.getMerge(), repository.serverViews, path, map);
                                        dbcore.ViewTree serverViews = repository.serverViews;
                                        dbcore.DataPath recordPath = record.path;
                                        dbcore.CompoundUpdate merge = record.getMerge();
                                        long recordId = record.writeId;
                                        List result = (List) serverViews.store.runInTransaction(
                                                new dbcore.WriteOperation(serverViews, false, recordPath, merge,
                                                        recordId, resolvedMerge, 1));
                                    }
                                    lastWriteId = writeId;
                                    continue;
                                }
                                // An out-of-order id ends the case here through C(), before the
                                // info values at the end are written.
                                okhttp3.a_2.C("Write ids were not in order.");
                                return;
                            }
                            snapshot.NodeKey authenticatedKey = dbcore.InfoKeys.authenticatedKey;
                            Boolean falseValue = Boolean.FALSE;
                            // The authenticated and connected info entries are written as false
                            // only after the replay loop finishes without an ordering error.
                            repository.updateInfo(authenticatedKey, falseValue);
                            repository.updateInfo(dbcore.InfoKeys.connectedKey, falseValue);
                            return;
                        }
                        androidx.room.a_2.l("Custom run loops are not supported!");
                    } else {
                        androidx.room.a_2.l("Custom run loops are not supported!");
                    }
                } else {
                    androidx.room.a_2.l("Custom run loops are not supported!");
                }
                return;
            }
            case 21: {
                // Case 21 clears pending so that another settle run can be posted. While the drag
                // helper's h() returns true, settling continues toward the target state.
                // Otherwise, if the behavior's state N is 2, J() is given the target state.
                sheet.SettleTracker tracker = (sheet.SettleTracker) this.target;
                tracker.pending = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                ViewDragHelper helper = behavior.O;
                if (helper != null && helper.h()) {
                    tracker.continueSettling(tracker.targetState);
                } else if (behavior.N == 2) {
                    behavior.J(tracker.targetState);
                }
                return;
            }
            case 22: {
                platform.CallbackHolder holder = (platform.CallbackHolder) this.target;
                // Case 22 reports a service disconnect to the billing connection's state listener.
                // Any Throwable the listener throws is caught and logged, so it does not escape
                // into the thread running this task.
                try {
                    ((billing.BillingConnection) holder.second).stateListener.onBillingServiceDisconnected();
                } catch (Throwable e) {
                    zzc.zzp("BillingClient", "Exception calling onBillingServiceDisconnected.", e);
                }
                return;
            }
            default:
                // Any kind without its own case lands here and treats the target as a billing
                // async timeout. The connection state is set to 0, and the failure is logged with
                // the call code, the EXECUTE_ASYNC_TIMEOUT reason and the SERVICE_TIMEOUT outcome.
                // That same outcome is then passed to deliver().
                billing.AsyncTimeout timeout = (billing.AsyncTimeout) this.target;
                billing.BillingConnection client = timeout.client;
                client.setConnectionState(0);
                int callCode = timeout.callCode;
                zzjd reason = zzjd.EXECUTE_ASYNC_TIMEOUT;
                billing.BillingOutcome outcome = billing.BillingOutcomes.SERVICE_TIMEOUT;
                client.logFailure(callCode, reason, outcome);
                timeout.deliver(outcome);
                return;
        }
    }
}
