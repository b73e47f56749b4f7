/*
 * Packs an integer selector and two untyped operands into one object that can be handed to many
 * callback interfaces from camera, media playback, event storage, task futures and ad libraries.
 * Each interface method casts first and second to the types that method expects and forwards them,
 * with its own argument, to a static or instance call elsewhere. Only applyFunction,
 * invoke(Object), create, execute and onUserEarnedReward consult kind; the rest ignore it. The
 * creator must pair kind with operands of the matching types, since a mismatch shows up only as a
 * ClassCastException when the callback fires.
 */
package androidx.camera.core.streamsharing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import androidx.arch.core.util.Function;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.work.DirectExecutor;

import checks.Checks;

import eventstore.DatabaseFunction;
import eventstore.EventMetadata;
import eventstore.EventStore;
import eventstore.EventStoreConfig;
import eventstore.StoredEvent;

import com.amazon.aps.ads.Aps;
import com.amazon.aps.ads.listeners.ApsInitializationListener;
import com.amazon.aps.ads.model.ApsInitConfig;
import com.amazon.aps.ads.model.ApsInitializationStatus;
import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.applovin.impl.j5;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped$Reason;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.storage.d_2;

import functions.Supplier2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import core.Unit;

import scheduling.EventUploader;

import synchronization.CriticalSection;

import transport.TransportContext;

/**
 * Shared callback whose {@code kind} selects which wrapped operation runs on {@code first} and {@code second}.
 */
public final class TypedDispatchCallback implements AsyncFunction, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DefaultTrackSelector.TrackInfo.Factory, CallbackToFutureAdapter.Resolver, CriticalSection, DatabaseFunction, ApsAsyncUtil.ApsReturnRunnable, ApsInitializationListener, Function, OnUserEarnedRewardListener, com.google.android.exoplayer2.util.ListenerSet.Event, com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent {
    /**
     * Selects the branch inside methods that switch on it; any value without its own case falls to
     * that method's default branch, so it is never rejected.
     */
    public final int kind;
    /**
     * Untyped operand whose real type depends on which interface method runs and on kind; it is
     * cast without checks on every use.
     */
    public final Object first;
    /**
     * Second untyped operand, cast the same way as first; for example it must be an int[] for
     * create with kind 12 but a String for any other kind.
     */
    public final Object second;

    /**
     * Argument order is (first, second, kind), unlike the field order, and nothing is validated
     * here.
     */
    public TypedDispatchCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // androidx.camera.core.impl.utils.futures.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        // The list holds CaptureConfig objects and must be non-empty, because only element 0 is
        // read below and an empty list throws IndexOutOfBoundsException.
        VirtualCameraControl virtualCameraControl = (VirtualCameraControl) this.first;
        ArrayList arrayList = (ArrayList) this.second;
        Void ignored = (Void) obj;
        b_2 parent = virtualCameraControl.c;
        // The lookup falls back to 100 when the first config lacks this option, so the null check
        // that follows only fails if a null value was stored explicitly.
        Integer num = (Integer) ((CaptureConfig) arrayList.get(0)).b.c(CaptureConfig.j, 100);
        Objects.requireNonNull(num);
        int intValue = num.intValue();
        // Same pattern with a fallback of 0; these two ints are the only data passed on from the
        // whole request list.
        Integer num2 = (Integer) ((CaptureConfig) arrayList.get(0)).b.c(CaptureConfig.i, 0);
        Objects.requireNonNull(num2);
        int intValue2 = num2.intValue();
        SurfaceProcessorNode surfaceProcessorNode = ((StreamSharing) parent.b).v;
        // When the shared stream has no processor node yet, the caller gets an already-failed
        // future rather than a thrown exception.
        if (surfaceProcessorNode != null) {
            return surfaceProcessorNode.a.a(intValue, intValue2);
        }
        return Futures.e(new Exception("Failed to take picture: pipeline is not ready."));
    }

    @Override
    public final Object applyFunction(Object obj) {
        // Kind 17 loads a batch from the event store; every other kind goes to the ad branch at
        // the end.
        switch (kind) {
            case 17:
                EventStore eventStore = (EventStore) first;
                TransportContext transportContext = (TransportContext) second;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                EventStoreConfig config = eventStore.config;
                // Events of the context's own priority are loaded first, up to the full batch
                // size, so they take precedence over the others.
                ArrayList events = eventStore.loadEvents(sQLiteDatabase, transportContext, config.loadBatchSize);
                // Fill the rest of the batch with events of the other priorities
                for (Priority priority : Priority.values()) {
                    // Skipping the context's own priority avoids loading those events twice; the
                    // remaining priorities are visited in enum order.
                    if (priority != transportContext.priority) {
                        int remaining = config.loadBatchSize - events.size();
                        // With a batch size of 200 and 150 events loaded so far, the next priority
                        // gets at most 50; once a load brings the list to 200, remaining is 0 and
                        // the loop stops.
                        if (remaining <= 0) {
                            break;
                        }
                        String backendName = transportContext.backendName;
                        // These null checks only run once the loop reaches another priority with
                        // room left; a failure reports it and makes the whole method return null,
                        // discarding events already loaded.
                        if (backendName != null) {
                            if (priority != null) {
                                events.addAll(eventStore.loadEvents(sQLiteDatabase, new TransportContext(backendName, transportContext.extras, priority), remaining));
                            } else {
                                Checks.reportNull("Null priority");
                                return null;
                            }
                        } else {
                            Checks.reportNull("Null backendName");
                            return null;
                        }
                    }
                }
                HashMap hashMap = new HashMap();
                // Builds a clause such as event_id IN (4,7,9) from the loaded ids, with commas
                // only between entries, so metadata is read in one query.
                StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++) {
                    sb.append(((StoredEvent) events.get(i)).id);
                    if (i < events.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
                Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
                try {
                    while (query.moveToNext()) {
                        long j = query.getLong(0);
                        // Metadata rows are grouped by event id into sets, so one event can carry
                        // many name/value pairs.
                        Set set = (Set) hashMap.get(Long.valueOf(j));
                        if (set == null) {
                            set = new HashSet();
                            hashMap.put(Long.valueOf(j), set);
                        }
                        set.add(new EventMetadata(query.getString(1), query.getString(2)));
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    query.close();
                }
                // A list iterator is used so matching entries can be replaced in place, keeping
                // the order of the loaded batch.
                ListIterator listIterator = events.listIterator();
                while (listIterator.hasNext()) {
                    StoredEvent storedEvent = (StoredEvent) listIterator.next();
                    long j2 = storedEvent.id;
                    // Events with no metadata rows are left as loaded; the others are rebuilt with
                    // every pair added.
                    if (hashMap.containsKey(Long.valueOf(j2))) {
                        d_2 builder = storedEvent.event.toBuilder();
                        for (EventMetadata eventMetadata : (Set<EventMetadata>) hashMap.get(Long.valueOf(j2))) {
                            builder.a(eventMetadata.name, eventMetadata.value);
                        }
                        // The replacement keeps the original id and transport context and only
                        // swaps in the rebuilt event.
                        listIterator.set(new StoredEvent(j2, storedEvent.transportContext, builder.b()));
                    }
                }
                return events;
            default:
                // Any kind other than 17 treats first as the ad object, second as a MotionEvent
                // and the argument as the third parameter.
                return com.applovin.impl.sdk.ad.b_2.s((com.applovin.impl.sdk.ad.b_2) first, (MotionEvent) second, (j5) obj);
        }
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Executor executor = (Executor) this.first;
        Supplier2 supplier2 = (Supplier2) this.second;
        // A fresh flag per attachment is shared by the object registered on the completer and the
        // task sent to the executor, letting the two observe each other.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        // Registration happens before the task is submitted, so it is in place before that task
        // can run on another thread.
        completer.a(new androidx.work.b_2(atomicBoolean, 1), DirectExecutor.INSTANCE);
        executor.execute(new androidx.work.c_2(atomicBoolean, completer, supplier2, 1));
        // The returned value is the resolver's tag, not the future's result; the result is
        // delivered through the completer.
        return Unit.INSTANCE;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event, com.google.android.exoplayer2.util.ListenerSet.Event
    public final void invoke(Object listener) {
        // Kinds 1 to 11 forward to the media3 collector and 23 to 28 to the exoplayer2 collector;
        // any other kind, including gaps such as 3, ends in the exoplayer2 list handler, so
        // listener types must match the family kind selects.
        switch (kind) {
            case 1:
                DefaultAnalyticsCollector.U((AnalyticsListener.EventTime) this.first, (PlaybackParameters) this.second, (AnalyticsListener) listener);
                return;
            case 2:
                DefaultAnalyticsCollector.j0((AnalyticsListener.EventTime) this.first, (Player.Commands) this.second, (AnalyticsListener) listener);
                return;
            case 4:
                DefaultAnalyticsCollector.l0((AnalyticsListener.EventTime) this.first, (AudioAttributes) this.second, (AnalyticsListener) listener);
                return;
            case 5:
                DefaultAnalyticsCollector.e0((AnalyticsListener.EventTime) this.first, (Metadata) this.second, (AnalyticsListener) listener);
                return;
            case 6:
                DefaultAnalyticsCollector.h0((AnalyticsListener.EventTime) this.first, (Tracks) this.second, (AnalyticsListener) listener);
                return;
            case 7:
                // For kind 7, second must be a List.
                DefaultAnalyticsCollector.Y((AnalyticsListener.EventTime) this.first, (List) this.second, (AnalyticsListener) listener);
                return;
            case 8:
                DefaultAnalyticsCollector.c0((AnalyticsListener.EventTime) this.first, (DeviceInfo) this.second, (AnalyticsListener) listener);
                return;
            case 9:
                DefaultAnalyticsCollector.f((AnalyticsListener.EventTime) this.first, (VideoSize) this.second, (AnalyticsListener) listener);
                return;
            case 10:
                DefaultAnalyticsCollector.B((AnalyticsListener.EventTime) this.first, (CueGroup) this.second, (AnalyticsListener) listener);
                return;
            case 11:
                DefaultAnalyticsCollector.r((AnalyticsListener.EventTime) this.first, (TrackSelectionParameters) this.second, (AnalyticsListener) listener);
                return;
            case 23:
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.z((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (com.google.android.exoplayer2.audio.AudioAttributes) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
            case 24:
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.Z((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (com.google.android.exoplayer2.PlaybackParameters) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
            case 26:
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.c0((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (com.google.android.exoplayer2.text.CueGroup) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
            case 27:
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.D((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (com.google.android.exoplayer2.Player.Commands) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
            case 28:
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.n((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (com.google.android.exoplayer2.trackselection.TrackSelectionParameters) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
            default:
                // The default branch also expects second to be a List.
                com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.g0((com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime) this.first, (List) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) listener);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object obj, FlagSet flagSet) {
        // Runs after a media3 listener iteration finishes; first must be the collector and second
        // the player, and kind is not read.
        DefaultAnalyticsCollector.G((DefaultAnalyticsCollector) this.first, (Player) this.second, (AnalyticsListener) obj, flagSet);
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object obj, com.google.android.exoplayer2.util.FlagSet flagSet) {
        // Same role for the exoplayer2 listener set, with that library's collector, player and
        // flag set types.
        com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.W((com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector) this.first, (com.google.android.exoplayer2.Player) this.second, (com.google.android.exoplayer2.analytics.AnalyticsListener) obj, flagSet);
    }

    @Override // androidx.media3.exoplayer.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public final List create(int i, TrackGroup trackGroup, int[] iArr) {
        // Kind 12 expects an int[] as second; every other kind expects a String, so the same first
        // operand is paired with different data.
        switch (kind) {
            case 12:
                return DefaultTrackSelector.d((DefaultTrackSelector.Parameters) first, (int[]) second, i, trackGroup, iArr);
            default:
                return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) first, (String) second, i, trackGroup, iArr);
        }
    }

    @Override // synchronization.CriticalSection
    public final Object execute() {
        // Kind 15 deletes uploaded events; every other kind records dropped-event counts.
        switch (kind) {
            case 15: {
                EventUploader eventUploader = (EventUploader) first;
                Iterable iterable = (Iterable) second;
                EventStore eventStore = (EventStore) eventUploader.eventStore;
                // An empty id collection skips the statement entirely, so no DELETE is built or
                // run for it.
                if (iterable.iterator().hasNext()) {
                    // The id list is appended to the SQL text, so the statement is compiled from
                    // these ids.
                    String concat = "DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(iterable));
                    eventStore.getDatabase().compileStatement(concat).execute();
                }
                return null;
            }
            default: {
                EventUploader eventUploader = (EventUploader) first;
                // second must be a HashMap from String keys to Integer counts; each entry is
                // recorded as dropped with the invalid-payload reason, using the count first and
                // the key last.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) second).entrySet()) {
                    ((EventStore) eventUploader.eventRepository).recordDroppedEvent(((Integer) entry.getValue()).intValue(), LogEventDropped$Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    @Override // com.amazon.aps.shared.util.ApsAsyncUtil.ApsReturnRunnable
    public final Object run() {
        Context context;
        // kind is ignored; first must be a String and second a Context, and they are passed to the
        // call in the reverse order.
        String str = (String) first;
        context = (Context) second;
        return Aps.c(context, str);
    }

    @Override // com.google.android.gms.ads.OnUserEarnedRewardListener
    public final void onUserEarnedReward(RewardItem rewardItem) {
        // Kind 21 routes the reward to the ad manager adapter; every other kind routes it to the
        // other mediation adapter, with second passed as a String in both cases.
        switch (this.kind) {
            case 21:
                GoogleAdManagerMediationAdapter.a((GoogleAdManagerMediationAdapter) this.first, (String) this.second, rewardItem);
                return;
            default:
                GoogleMediationAdapter.a((GoogleMediationAdapter) this.first, (String) this.second, rewardItem);
                return;
        }
    }

    @Override // com.amazon.aps.ads.listeners.ApsInitializationListener
    public final void onInitializationCompleted(ApsInitializationStatus apsInitializationStatus) {
        // kind is ignored; the stored config and the listener in second are forwarded together
        // with the status reported by initialization.
        Aps.b((ApsInitConfig) this.first, (ApsInitializationListener) this.second, apsInitializationStatus);
    }
}
