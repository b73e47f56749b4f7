/*
 * Bundles an integer kind with up to three captured values into one object that implements many
 * single-method callback interfaces. Each interface method casts the captured values to the types
 * it expects, then either forwards them to a static helper or runs inline logic chosen by kind.
 * The inline logic is an SQLite event-store path. execute logs the event, then runs a kind-4
 * instance inside the store's transaction to insert the event with its context, payload chunks and
 * metadata, and then calls schedule. Kind 5 turns an event cursor into stored events, and kind 6
 * folds dropped-event rows into client metrics.
 */
package app.deferred;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import appcontext.FirebaseAppProvider;

import builders.MetricsBuilder;

import com.applovin.impl.l2_2;
import com.applovin.impl.n8_2;
import com.applovin.impl.n_2;
import com.applovin.impl.p;
import com.applovin.impl.q;
import com.applovin.impl.sdk.l_2;
import com.applovin.impl.t2_2;
import com.applovin.impl.u2_2;
import com.applovin.impl.u4_2;
import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped$Reason;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import components.EventProcessor;
import components.ServiceKey;

import encoding.Encoding;

import errors.Failures;

import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import metrics.ClientMetrics;
import metrics.DroppedEvent;
import metrics.GlobalMetrics;
import metrics.LogSourceMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;

import org.apache.commons.io.file.DeleteOption;
import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.filefilter.PathVisitorFileFilter;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableBooleanSupplier;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.aggregates.CustomViewSettingsRecordAggregate;
import org.apache.poi.hssf.record.aggregates.PageSettingsBlock;
import org.apache.poi.hssf.record.aggregates.RecordAggregate;

import persistence.EventStore;
import persistence.StoreConfig;
import persistence.StoredEvent;

import plugins.Plugin;

import priority.PriorityMapping;

import registry.ServiceContainer;

import app.task.dispatch.DeferredCallTask;

import services.ComponentService;

import transport.EncodedPayload;
import transport.EventRecord;
import transport.TransportContext;

// Shared callback object; "kind" selects which of the implemented behaviours applies.
public final class EventStoreTask
        implements guard.GuardedWork,
        EventProcessor,
        CallbackToFutureAdapter.Resolver,
        persistence.StoreFunction,
        u4_2.b_2,
        u2_2.a_2,
        ConsentInformation.OnConsentInfoUpdateSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener,
        IOFunction,
        IOSupplier,
        Functions.FailableRunnable,
        Functions.FailableSupplier,
        FailableBooleanSupplier,
        RecordAggregate.RecordVisitor {
    /**
     * Selects the branch in methods that switch on it, and any unlisted value falls to the default
     * branch there; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * The meaning of first, second and third depends on kind, and each branch casts them, so a
     * kind paired with the wrong values fails with ClassCastException only when the method runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Argument order differs from field order: first, then kind, then second and third.
     */
    public EventStoreTask(Object first, int kind, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 3 is handled by attachCompleter's default branch on the dual processor; the empty map
     * placed in third is not read there.
     */
    public EventStoreTask(DualSurfaceProcessor processor, DynamicRange dynamicRange) {
        this.kind = 3;
        Map map = Collections.EMPTY_MAP;
        this.first = processor;
        this.second = dynamicRange;
        this.third = map;
    }

    /**
     * Kind 2 selects attachCompleter's branch for the default processor.
     */
    public EventStoreTask(DefaultSurfaceProcessor processor, DynamicRange dynamicRange) {
        this.kind = 2;
        Map map = Collections.EMPTY_MAP;
        this.first = processor;
        this.second = dynamicRange;
        this.third = map;
    }

    /**
     * Takes the event before the context but stores the context in second and the event in third,
     * which is the layout apply's kind 4 branch reads.
     */
    public EventStoreTask(EventStore eventStore, Object event, TransportContext transportContext, int kind) {
        this.kind = kind;
        this.first = eventStore;
        this.third = event;
        this.second = transportContext;
    }

    @Override
    public void a(boolean success, Object message, Object details) {
        // message and details are cast to String, so a call with other types throws before the
        // helper runs.
        n8_2.d((n8_2) first, (AppLovinPostbackListener) second, (String) third, success, (String) message, (String) details);
    }

    @Override
    public void a(l2_2 input, t2_2 output )
    {
    // Kind 8 passes the values to p.a; every other kind passes them to q.a with second cast to a
    // List.
    switch (EventStoreTask.this.kind) {
        case 8:
            p.a((p) first, (l_2) second, (n_2) third, input, output);
            return;
        default:
            q.a((q) first, (List) second, (l_2) third, input, output);
            return;
    }
}

/**
 * The argument's type depends on kind: an SQLiteDatabase for kind 4, a Cursor for kinds 5 and 6,
 * and POSIX file attributes for any other kind.
 */
@Override
public Object apply(Object o) {
    int kind = EventStoreTask.this.kind;
    // Kind 4 records drops under this reason, and kind 6 compares stored codes against its number.
    LogEventDropped$Reason cacheFull = LogEventDropped$Reason.CACHE_FULL;
    Object thirdValue = EventStoreTask.this.third;
    Object secondValue = EventStoreTask.this.second;
    Object firstValue = EventStoreTask.this.first;

    switch (kind)
    {
        case 4:
        {
            EventStore eventStore = (EventStore) firstValue;
            EventRecord event = (EventRecord) thirdValue;
            EncodedPayload payload = event.payload;
            String transportName = event.transportName;
            TransportContext transportContext = (TransportContext) secondValue;
            SQLiteDatabase database = (SQLiteDatabase) o;

            // Used size is page count times page size; for example 250 pages of 4096 bytes give
            // 1,024,000 bytes, which a 1,000,000-byte limit treats as full because the test is
            // greater-or-equal.
            long pageCount = eventStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
            long pageSize = eventStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
            long usedBytes = pageCount * pageSize;
            StoreConfig config = eventStore.config;
            long maxStorageBytes = config.maxStorageBytes;
            long last = -1L;

            // Store is full: record the drop instead of inserting.
            if (usedBytes >= maxStorageBytes)
            {
                // Counts one drop under the event's transport name and returns -1 instead of a row
                // id, so nothing is written.
                eventStore.recordDroppedEvents(1L, cacheFull, transportName);
                return last;
            }
            else
            {
                // Reuses an existing context row when one matches; only when none is found is a
                // row inserted, with next_request_ms 0 and extras Base64-encoded when present, and
                // its new id is used instead.
                Long v2 = EventStore.findContextId(database, transportContext);
                long longValue = v2 == null ? -1L : v2.longValue();
                if (v2 == null)
                {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", transportContext.backendName);
                    contentValues.put("priority", Integer.valueOf(PriorityMapping.toInt(transportContext.priority)));
                    contentValues.put("next_request_ms", 0);
                    byte[] extras = transportContext.extras;
                    if (extras != null)
                    {
                        contentValues.put("extras", Base64.encodeToString(extras, 0));
                    }
                    longValue = database.insert("transport_contexts", null, contentValues);
                }

                // Payloads no longer than maxInlineBytes stay in the events row; larger ones store
                // an empty inline payload and go to event_payloads instead.
                int i = config.maxInlineBytes;
                byte[] bytes = payload.bytes;
                boolean z = bytes.length <= i;

                ContentValues contentValues1 = new ContentValues();
                contentValues1.put("context_id", longValue);
                contentValues1.put("transport_name", transportName);
                contentValues1.put("timestamp_ms", event.eventMillis);
                contentValues1.put("uptime_ms", event.uptimeMillis);
                contentValues1.put("payload_encoding", payload.encoding.name);
                contentValues1.put("code", event.code);
                contentValues1.put("num_attempts", 0);
                contentValues1.put("inline", z);
                contentValues1.put("payload", z ? bytes : new byte[0]);

                // The event row is inserted before chunks and metadata because both reference the
                // id this insert returns.
                long insert = database.insert("events", null, contentValues1);

                // Payloads too large to inline are split into numbered chunks.
                if (!z)
                {
                    // Chunk count rounds up: a 2500-byte payload with a 1000-byte limit gives 3
                    // chunks, bytes 0-999, 1000-1999 and 2000-2499, numbered 1 to 3.
                    int ceil = (int) Math.ceil(((double) bytes.length) / ((double) i));

                    for (int i2 = 1; i2 <= ceil; i2++)
                    {
                        byte[] copyOfRange = Arrays.copyOfRange(bytes, (i2 - 1) * i, Math.min(i2 * i, bytes.length));

                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("event_id", insert);
                        contentValues2.put("sequence_num", i2);
                        contentValues2.put("bytes", copyOfRange);

                        database.insert("event_payloads", null, contentValues2);
                    }
                }

                // Each metadata entry becomes one event_metadata row tied to the new event id,
                // with key and value cast to String.
                for (Iterator iterator = Collections.unmodifiableMap(event.metadata).entrySet().iterator(); iterator.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues contentValues3 = new ContentValues();

                    contentValues3.put("event_id", insert);
                    contentValues3.put("name", (String) entry.getKey());
                    contentValues3.put("value", (String) entry.getValue());
                    database.insert("event_metadata", null, contentValues3);
                }

                // The new event row id, which execute unboxes.
                return Long.valueOf(insert);
            }
        }

        // Columns 0 to 7 must be id, transport name, event time, uptime, encoding name, inline
        // payload, code and inline flag; each row becomes a StoredEvent bound to the captured
        // context and appended to the captured list, and null is returned.
        case 5:
        {
            EventStore eventStore = (EventStore) firstValue;
            ArrayList results = (ArrayList) thirdValue;
            TransportContext transportContext = (TransportContext) secondValue;
            Cursor cursor = (Cursor) o;

            while (cursor.moveToNext())
            {
                long j = cursor.getLong(0);

                // Any non-zero value in column 7 means the payload is inline.
                boolean z = cursor.getInt(7) != 0 ? true : false;

                com.google.firebase.storage.d_2 builder = new com.google.firebase.storage.d_2();
                builder.f = new HashMap<>();

                String transportName = cursor.getString(1);
                // A null transport name is reported and stops the loop, so that row and every
                // later row are left out of the list.
                if (transportName == null) {
                    Failures.reportNull("Null transportName");
                    break;
                }
                builder.a = transportName;

                builder.d = cursor.getLong(2);
                builder.e = cursor.getLong(3);

                if (z)
                {
                    String encodingName = cursor.getString(4);

                    // A null encoding name falls back to the store's default encoding.
                    Encoding encoding = encodingName == null ? EventStore.DEFAULT_ENCODING : new Encoding(encodingName);

                    byte[] blob = cursor.getBlob(5);
                    builder.c = new EncodedPayload(encoding, blob);
                }
                else
                {
                    String encodingName = cursor.getString(4);
                    Encoding encoding = encodingName == null ? EventStore.DEFAULT_ENCODING : new Encoding(encodingName);

                    // Chunks are read in sequence_num order so that concatenating them restores
                    // the byte order kind 4 wrote them in.
                    Cursor payloadCursor = eventStore.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(j)}, null, null, "sequence_num");
                    try
                    {
                        ArrayList chunks = new ArrayList();
                        int i = 0;
                        while (payloadCursor.moveToNext())
                        {
                            byte[] part = payloadCursor.getBlob(0);
                            chunks.add(part);
                            i += part.length;
                        }

                        // Lengths are summed first so the array is sized exactly; chunks of 1000,
                        // 1000 and 500 bytes give a 2500-byte array filled at offsets 0, 1000 and
                        // 2000.
                        byte[] bytes = new byte[i];
                        int i2 = 0;
                        for (int i3 = 0; i3 < chunks.size(); i3++)
                        {
                            byte[] piece = (byte[]) chunks.get(i3);
                            System.arraycopy(piece, 0, bytes, i2, piece.length);
                            i2 += piece.length;
                        }

                        builder.c = new EncodedPayload(encoding, bytes);
                    }
                    finally
                    {
                        // The chunk cursor is closed even when reading or copying throws.
                        payloadCursor.close();
                    }
                }

                // The code is optional; the builder's code is set only when column 6 is non-null.
                if (!cursor.isNull(6))
                {
                    builder.b = cursor.getInt(6);
                }

                EventRecord event = builder.b();
                results.add(new StoredEvent(j, transportContext, event));
            }

            return null;
        }

        // Column 0 is the log source, 1 the reason code and 2 the uptime; rows are grouped by
        // source into the captured map, and the captured builder is filled with per-source lists,
        // a time window, storage usage and a name before the metrics object is returned.
        case 6:
        {
            EventStore eventStore = (EventStore) firstValue;
            HashMap droppedBySource = (HashMap) secondValue;
            MetricsBuilder holder = (MetricsBuilder) thirdValue;

            ArrayList sourceMetrics = (ArrayList) holder.logSources;
            Cursor cursor = (Cursor) o;

            eventStore.getClass();

            while (cursor.moveToNext())
            {
                String source = cursor.getString(0);
                int reasonCode = cursor.getInt(1);

                // Each known reason's number is tried in turn; an unmatched code is logged and
                // kept as REASON_UNKNOWN.
                LogEventDropped$Reason reason = LogEventDropped$Reason.REASON_UNKNOWN;
                if (reasonCode != reason.getNumber())
                {
                    LogEventDropped$Reason candidate = LogEventDropped$Reason.MESSAGE_TOO_OLD;
                    if (reasonCode == candidate.getNumber())
                    {
                        reason = candidate;
                    }
                    else if (reasonCode == cacheFull.getNumber())
                    {
                        reason = cacheFull;
                    }
                    else
                    {
                        LogEventDropped$Reason payloadTooBig = LogEventDropped$Reason.PAYLOAD_TOO_BIG;
                        if (reasonCode == payloadTooBig.getNumber())
                        {
                            reason = payloadTooBig;
                        }
                        else
                        {
                            LogEventDropped$Reason maxRetries = LogEventDropped$Reason.MAX_RETRIES_REACHED;
                            if (reasonCode == maxRetries.getNumber())
                            {
                                reason = maxRetries;
                            }
                            else
                            {
                                LogEventDropped$Reason invalidPayload = LogEventDropped$Reason.INVALID_PAYLOD;
                                if (reasonCode == invalidPayload.getNumber())
                                {
                                    reason = invalidPayload;
                                }
                                else
                                {
                                    LogEventDropped$Reason serverError = LogEventDropped$Reason.SERVER_ERROR;
                                    if (reasonCode == serverError.getNumber())
                                    {
                                        reason = serverError;
                                    }
                                    else
                                    {
                                        com.facebook.appevents.d_2.K(reasonCode, "SQLiteEventStore",
                                                "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN"
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
                long minUptimeMs = cursor.getLong(2);
                // The first row for a source creates its list, so later rows for that source
                // append to the same list in cursor order.
                if (!droppedBySource.containsKey(source))
                {
                    droppedBySource.put(source, new ArrayList<>());
                }
                ((List) droppedBySource.get(source)).add(new DroppedEvent(minUptimeMs, reason));
            }

            // One metrics entry per source; HashMap iteration gives no defined order, so source
            // order in the result is unspecified.
            for (Map.Entry entry2 : (Set<Map.Entry>) droppedBySource.entrySet())
            {
                int defaultCode = LogSourceMetrics.DEFAULT_CODE;
                new ArrayList<>();
                sourceMetrics.add(new LogSourceMetrics((String) entry2.getKey(), Collections.unmodifiableList((List) entry2.getValue())));
            }

            long now = eventStore.clock.getTime();
            SQLiteDatabase db = eventStore.getDatabase();
            // The query must return a row, since getLong follows moveToNext without checking its
            // result.
            db.beginTransaction();
            try
            {
                Cursor stateCursor = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                try
                {
                    stateCursor.moveToNext();
                    long lastMetricsUpload = stateCursor.getLong(0);
                    stateCursor.close();
                    db.setTransactionSuccessful();
                    // The window spans from the stored last upload time to the clock's current
                    // time.
                    holder.timeWindow = new TimeWindow(lastMetricsUpload, now);
                }
                catch (Throwable throwable)
                {
                    // On failure the cursor is closed and the error rethrown, so
                    // setTransactionSuccessful is skipped and endTransaction rolls back.
                    stateCursor.close();
                    throw throwable;
                }
            }
            finally
            {
                db.endTransaction();
            }

            long pageCount = eventStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
            long pageSize = eventStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();

            // Pairs the bytes in use, page count times page size, with the default config's
            // maximum.
            holder.globalMetrics = new GlobalMetrics(new StorageMetrics(pageCount * pageSize, StoreConfig.DEFAULT.maxStorageBytes));
            holder.name = (String) eventStore.nameSupplier.get();

            return new ClientMetrics((TimeWindow) holder.timeWindow, Collections.unmodifiableList(sourceMetrics), (GlobalMetrics) holder.globalMetrics, (String) holder.name);
        }

        // Any other kind passes the captured link options, delete options and path plus the
        // incoming attributes to PathUtils.b.
        default:
            return PathUtils.b((LinkOption[]) firstValue,
                           (DeleteOption[]) secondValue, (Path) thirdValue, (PosixFileAttributes) o
            );
    }
}

/**
 * Kind 2 gives the default processor's e method a DeferredCallTask holding processor, dynamic
 * range and completer, any other kind does the same on the dual processor, and the returned string
 * serves as the future's debug tag.
 */
@Override
public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
    switch (this.kind)
    {
        case 2:
        {
            DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) this.first;
            DynamicRange dynamicRange = (DynamicRange) this.second;
            Map map = Collections.EMPTY_MAP;
            processor.e(new DeferredCallTask(processor, dynamicRange, completer),
                new androidx.camera.camera2.internal.b_2(0));
            break;
        }

        default:
        {
            DualSurfaceProcessor processor = (DualSurfaceProcessor) this.first;
            DynamicRange dynamicRange = (DynamicRange) this.second;
            Map map = Collections.EMPTY_MAP;
            processor.e(new DeferredCallTask(processor, dynamicRange, completer), new androidx.camera.camera2.internal.b_2(0));
            break;
        }
    }
    return "Init GlRenderer";
}

/**
 * Logs at debug level when enabled, inserts the event through a kind-4 instance run in the store's
 * transaction, then calls schedule with the context, 1 and false; scheduling happens only after
 * the insert returns, and a throwing insert skips it.
 */
@Override
public Object execute() {
    RuntimeComponents runtimeComponents = (RuntimeComponents) this.first;
    TransportContext transportContext = (TransportContext) this.second;
    EventRecord event = (EventRecord) this.third;
    // The store is the clockConfig field cast to EventStore; the field named eventStore is a
    // separate object used here only for schedule.
    EventStore eventStore = (EventStore) runtimeComponents.clockConfig;
    eventStore.getClass();
    Priority priority = transportContext.priority;
    String eventName = event.transportName;
    String backendName = transportContext.backendName;
    // Debug output is gated by this tag's loggable level, so the message is built only when debug
    // logging is enabled for it.
    String tag = "TRuntime." + "SQLiteEventStore";

    if (Log.isLoggable(tag, 3))
    {
        Log.d(tag, "Storing event with priority=" + priority + ", name=" + eventName + " for destination " + backendName);
    }

    ((Long) eventStore.inTransaction(new EventStoreTask(eventStore, event, transportContext, 4))).longValue();
    runtimeComponents.eventStore.schedule(transportContext, 1, false);

    return null;
}

/**
 * Resolves the app provider, the plugin provider and three executors looked up by the captured
 * keys in order; kind is not consulted.
 */
@Override
public Object createService(ServiceContainer container) {
    ServiceKey firstExecutorKey = (ServiceKey) this.first;
    ServiceKey secondExecutorKey = (ServiceKey) this.second;
    ServiceKey thirdExecutorKey = (ServiceKey) this.third;

    return new ComponentService(
            (FirebaseAppProvider) container.getInstance(FirebaseAppProvider.class),
            container.getProvider(Plugin.class),
            (Executor) container.getByKey(firstExecutorKey),
            (Executor) container.getByKey(secondExecutorKey),
            (Executor) container.getByKey(thirdExecutorKey)
    );
}

/**
 * Kind 13 passes filter, path and attributes to PathVisitorFileFilter.a; any other kind passes the
 * captured bi-function and its two arguments to Functions.p.
 */
@Override
public Object get() {
    switch (this.kind)
    {
        default:
            return Functions.p(
                    (Functions.FailableBiFunction) this.first,
                    this.second,
                    this.third
            );
        case 13:
            return PathVisitorFileFilter.a(
                    (PathVisitorFileFilter) this.first,
                    (Path) this.second,
                    (BasicFileAttributes) this.third
            );
    }
}

/**
 * Kind 16 uses Functions.d with the older predicate type; any other kind uses Failable.k; both
 * pass second and third as the two arguments.
 */
@Override
public boolean getAsBoolean() {
    switch (this.kind) {
        default:
            return Failable.k((FailableBiPredicate) this.first, this.second, this.third);
        case 16:
            return Functions.d((Functions.FailableBiPredicate) this.first, this.second,
                    this.third);
    }
}

@Override
public void onConsentFormLoadFailure(FormError formError) {
    // Forwards the captured values with the form error received from the platform.
    com.applovin.impl.privacy.cmp.a_2.c((com.applovin.impl.privacy.cmp.a_2) first,
            (com.applovin.impl.privacy.cmp.a_2.a_3) second,
            (FormError) third, formError
    );
}

@Override
public void onConsentInfoUpdateSuccess() {
    // Forwards the captured values unchanged when consent info updates.
    com.applovin.impl.privacy.cmp.a_2.b((com.applovin.impl.privacy.cmp.a_2) first, (Activity) second,
            (com.applovin.impl.privacy.cmp.a_2.a_3) third
    );
}

@Override
public void run() {
    // Passes the captured consumer and its two arguments to Functions.f.
    Functions.f((Functions.FailableBiConsumer) first, second, third);
}

@Override
public void visitRecord(Record record) {
    // Each visited record is forwarded with the captured block, map and aggregate.
    PageSettingsBlock.a((PageSettingsBlock) first, (HashMap) second,
            (CustomViewSettingsRecordAggregate) third, record
    );
}
}
