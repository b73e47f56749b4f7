/*
 * Gives one final class many unrelated roles, chosen by the int kind, with two untyped slots,
 * first and second, holding each role's state. Every method casts those slots to the types its
 * role expects, so a method only works on an instance built by the matching constructor or
 * factory. The roles include a messenger wrapper picked by binder descriptor, a cross-process file
 * lock, a billing logger that attaches client info to events before handing them to a log
 * transport, and JSON-quoted name options. Others are database write and listen callbacks with
 * write-tree snapshot helpers, module-install remote calls, purchase-flow builders,
 * installation-state persistence, a per-lifecycle request-manager cache, in-app review launching
 * and web-socket relays.
 */
package app.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBinding;

import app.billing.BillingClientImpl;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.billing.BillingSetupFinishedListener;
import app.billing.LaunchFlowParams;
import app.billing.ProductParams;
import app.billing.ProductResponseListener;
import app.billing.Purchase2;
import app.callbacks.ResultCallback;
import app.cct.CctDestination;
import app.connection.MessageHandler;
import app.connection.RequestResultCallback;
import app.core.CompoundWrite;
import app.core.DatabaseContext;
import app.core.ListenContainer;
import app.core.MessageTask;
import app.core.Path;
import app.core.Repo;
import app.core.SyncState;
import app.core.ViewRunnable;
import app.dispatch3.BillingLogTransport;
import app.dispatch3.DispatchTask;
import app.encoding.Encoding;
import app.errors.DatabaseError;
import app.failures.Failures;
import app.firebase.FirebaseAppProvider;
import app.flow.FlowValue;
import app.glidemanager.LifecycleCleanup;
import app.glidemanager.LifecycleWrapper;
import app.glideregistry.DecoderEntry;
import app.glidetree.SupportTreeNode;
import app.installations.PersistedEntry;
import app.playlog.PlayLogger;
import app.playservice.BindTask;
import app.playservice.ServiceConnector;
import app.registry.Registry;
import app.review.ReviewInfo;
import app.review.ReviewInfoImpl;
import app.review.ReviewResultReceiver;
import app.review.ReviewService;
import app.review.ReviewTask;
import app.reviewcodes.ReviewErrorCodes;
import app.snapshot.ChildKey;
import app.snapshot.EmptyNode;
import app.snapshot.IndexedNode;
import app.snapshot.NamedNode;
import app.snapshot.Node;
import app.tasks.KindTask;
import app.transforms.ProtoTransformer;
import app.utilities.Checks;
import app.utilities.ImmutableTree;
import app.utilities.Predicate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.s;
import com.google.android.gms.cloudmessaging.zza;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.moduleinstall.internal.zaf;
import com.google.android.gms.common.moduleinstall.internal.zay;
import com.google.android.gms.common.moduleinstall.internal.zaz;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zziu;
import com.google.android.gms.internal.play_billing.zziw;
import com.google.android.gms.internal.play_billing.zzja;
import com.google.android.gms.internal.play_billing.zzjp;
import com.google.android.gms.internal.play_billing.zzjr;
import com.google.android.gms.internal.play_billing.zzjz;
import com.google.android.gms.internal.play_billing.zzkf;
import com.google.android.gms.internal.play_billing.zzkh;
import com.google.android.gms.internal.play_billing.zzkn;
import com.google.android.gms.internal.play_billing.zzp;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewException;
import com.google.common.util.concurrent.u_2;
import com.google.firebase.database.tubesock.WebSocketException;
import com.google.firebase.installations.local.PersistedInstallation;
import com.norrania.gemmy.MainActivity;
import com.safedk.android.utils.Logger;

import io.ktor.client.engine.j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

import org.json.JSONException;
import org.json.JSONObject;

import v1.Util;
import v2.TransportRuntime;
import v4.AvailabilityCallback;
import v4.InstallCallback;
import v4.InstallListener;

/**
 * Multi-purpose holder whose behaviour is chosen by {@link #kind};
 * {@link #first} and {@link #second} hold the role-specific state.
 */
public final class MultiRoleHandler implements RequestResultCallback, Predicate, ViewBinding, BillingSetupFinishedListener, ProductResponseListener, ResultCallback, RemoteCall
 {
    /**
     * Set once by the constructor; handleWrite and accept switch on it, and every other method
     * assumes the instance was built for its role.
     */
    public final int kind;
    
    /**
     * Role-specific slots: for example a Messenger, FileChannel, client-info proto, Path, write-id
     * list or lazily created File in first, and a transport, FileLock, SyncState, HashMap or
     * Handler in second.
     */
    public Object first;
    public Object second;
    
    /**
     * Kind 20: wraps a remote binder according to the interface descriptor it reports. A plain
     * messenger goes into first with second null, and the compat descriptor puts a zza into second
     * with first null. Any other descriptor is logged and rejected, so a constructed instance has
     * exactly one non-null slot.
     */
    public MultiRoleHandler(IBinder binder) {
        try {
            kind = 20;
            String interfaceDescriptor = binder.getInterfaceDescriptor();
            if ("android.os.IMessenger".equals(interfaceDescriptor)) {
                first = new Messenger(binder);
                second = null;
            } else {
                if (!"com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
                    // String.valueOf turns a null descriptor into "null", so the length check
                    // never sees null and the warning always has text after the prefix.
                    String descriptor = String.valueOf(interfaceDescriptor);
                    Log.w("MessengerIpcClient",
                            descriptor.length() != 0 ? "Invalid interface descriptor: ".concat(descriptor)
                            : new String("Invalid interface descriptor: "));
                    Failures.fail();
                    // Ensures the constructor cannot complete for an unrecognised descriptor even
                    // if the failure call returns.
                    throw null;
                }
                second = new zza(binder);
                first = null;
            }
        } catch (Throwable thrown) {
            // getInterfaceDescriptor can throw a checked remote exception; sneakyThrow passes it
            // on unchanged without this constructor declaring it.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Opens or creates generatefid.lock in the app's files directory and blocks in lock() until
     * this process holds an exclusive lock on it. On success it returns a kind 15 handler with the
     * channel in first and the lock in second, which releaseLock expects. On any caught failure it
     * logs, undoes what was acquired and returns null, so callers must treat null as running
     * without the lock.
     */
    public static MultiRoleHandler acquireLock(Context context) {
        FileLock lock = null;
        FileChannel channel = null;

        try {
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");

            channel = raf.getChannel();
            // FileChannel.lock waits for other processes, but throws OverlappingFileLockException
            // if this JVM already holds an overlapping lock on the file, which the catch below
            // absorbs.
            lock = channel.lock();

            MultiRoleHandler crossProcessLock = new MultiRoleHandler(channel, lock, 15);
            return crossProcessLock;
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
        }

        // Reached only after a caught failure; lock is non-null only if locking itself succeeded
        // before the failure, so it is released before the channel is closed.
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }
    
    /**
     * Kind 24 billing logger: second holds a log transport and first holds the client-info proto
     * that is stamped onto every event. Setting up the transport runtime and obtaining the
     * PLAY_BILLING_LIBRARY proto transport may fail.
     */
    public MultiRoleHandler(Context context, zzjr clientInfo) {
        kind = 24;
        BillingLogTransport logTransport = new BillingLogTransport(5);
        try {
            TransportRuntime.initialize(context);
            logTransport.transport = TransportRuntime.getInstance().newFactory(CctDestination.INSTANCE).getTransport("PLAY_BILLING_LIBRARY", new Encoding("proto"), new ProtoTransformer(6));
        } catch (Throwable unused) {
            // Any failure, including Errors, keeps the transport object but flags it disabled, so
            // building the logger never throws.
            logTransport.disabled = true;
        }
        this.second = logTransport;
        this.first = clientInfo;
    }

    /**
     * Logs the event with the stored client info unchanged; like every logging method here,
     * failures are logged instead of thrown.
     */
    public void logSimple(zziw event) {
        try {
            logEvent(event, (zzjr)this.first);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Rebuilds the client info with count and stores that copy in first permanently, so later
     * events carry the same count. A non-zero timestamp is applied only to a second copy used for
     * this event. For example, count 3 with timestamp 500 stores info with count 3 and logs info
     * with count 3 and time 500, while the next logSimple sends count 3 without 500.
     */
    public void logWithCount(zziw event, int count, long timestamp) {
        try {
            zzjp revision = (zzjp)((zzjr)this.first).zzq();
            revision.zzc(count);
            zzjr clientInfo = (zzjr)revision.zzi();
            this.first = clientInfo;
            // Zero means no timestamp; the stored client info never keeps a timestamp from this
            // method.
            if (timestamp != 0) {
                zzjp elapsedRealtime = (zzjp)clientInfo.zzq();
                elapsedRealtime.zze(timestamp);
                clientInfo = (zzjr)elapsedRealtime.zzi();
            }
            logEvent(event, clientInfo);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Copies the event with the boolean set inside its nested details proto and leaves first
     * untouched. If rebuilding the event fails, nothing is logged at all. A non-zero timestamp is
     * overlaid on a local copy of the client info only.
     */
    public void logWithFlag(zziw event, long timestamp, boolean enabled) {
        zziw updated;
        try {
            zziu eventBuilder = (zziu)event.zzq();
            zzjz detailsBuilder = (zzjz)event.zze().zzq();
            detailsBuilder.zza(enabled);
            eventBuilder.zzd(detailsBuilder);
            updated = (zziw)eventBuilder.zzi();
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
            return;
        }
        zzjr clientInfo = (zzjr)this.first;
        try {
            if (timestamp != 0) {
                zzjp elapsedRealtime = (zzjp)clientInfo.zzq();
                elapsedRealtime.zze(timestamp);
                clientInfo = (zzjr)elapsedRealtime.zzi();
            }
            logEvent(updated, clientInfo);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Combines logWithCount and logWithFlag: the count is saved into first, then the event is
     * copied with the boolean. The count is stored before the event is rebuilt, so if rebuilding
     * throws, the new count stays in first even though no event is logged.
     */
    public void logWithIntFlag(zziw event, int count, long timestamp, boolean enabled) {
        zziw updated;
        try {
            zzjp revision = (zzjp)((zzjr)this.first).zzq();
            revision.zzc(count);
            this.first = (zzjr)revision.zzi();
            zziu eventBuilder = (zziu)event.zzq();
            zzjz detailsBuilder = (zzjz)event.zze().zzq();
            detailsBuilder.zza(enabled);
            eventBuilder.zzd(detailsBuilder);
            updated = (zziw)eventBuilder.zzi();
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
            return;
        }
        zzjr clientInfo = (zzjr)this.first;
        try {
            if (timestamp != 0) {
                zzjp elapsedRealtime = (zzjp)clientInfo.zzq();
                elapsedRealtime.zze(timestamp);
                clientInfo = (zzjr)elapsedRealtime.zzi();
            }
            logEvent(updated, clientInfo);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Wraps the product event and the current client info in a fresh log entry; unlike the other
     * methods it takes no timestamp or count.
     */
    public  void logProductEvent(zzkn productEvent) {
        try {
            BillingLogTransport transport = (BillingLogTransport)this.second;
            zzkf newBuilder = zzkh.zza();
            newBuilder.zzd((zzjr)this.first);
            newBuilder.zze(productEvent);
            transport.log((zzkh)newBuilder.zzi());
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Common end point for event logging: a null event is dropped silently, otherwise a new entry
     * combines client info and event and goes to the transport in second.
     */
    public  void logEvent(zziw event, zzjr clientInfo) {
        if (event == null) {
            return;
        }
        try {
            zzkf newBuilder = zzkh.zza();
            newBuilder.zzd(clientInfo);
            newBuilder.zza(event);
            zzkh logEntry = (zzkh)newBuilder.zzi();
            BillingLogTransport transport = (BillingLogTransport)this.second;
            transport.log(logEntry);
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Same as logEvent, but sets the typed event through a different entry setter, zzb instead of
     * zza.
     */
    public  void logTypedEvent(zzja typedEvent, zzjr clientInfo) {
        if (typedEvent == null) {
            return;
        }
        try {
            zzkf newBuilder = zzkh.zza();
            newBuilder.zzd(clientInfo);
            newBuilder.zzb(typedEvent);
            ((BillingLogTransport)this.second).log((zzkh)newBuilder.zzi());
        } catch (Throwable th) {
            zzc.zzp("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Encodes each string as a double-quoted JSON literal in UTF-8 and keeps everything after the
     * opening quote as a ByteString. It returns a kind 1 handler with a clone of the names in
     * first and an Options built from the encoded forms in second. For example, the name id
     * becomes the bytes id" once the leading quote is dropped.
     */
    public static MultiRoleHandler fromJsonStrings(String... strings) {
        try {
            ByteString[] result = new ByteString[strings.length];
            Buffer buffer = new Buffer();
            for (int i = 0; i < strings.length; i++) {
                String value = strings[i];
                // Lookup table indexed by character code; a null entry means the character is
                // written unchanged.
                String[] replacements = com.airbnb.lottie.parser.moshi.a_2.e;

                String replacement;
                int last = 0;

                // 34 is the ASCII double quote that opens the literal.
                buffer.writeByte(34);
                int length = value.length();
                for (int j = 0; j < length; j++) {
                    char c = value.charAt(j);
                    // Characters below 128 go through the table; U+2028 and U+2029 are escaped
                    // explicitly; all other non-ASCII characters are copied unchanged.
                    if (c < 128) {
                        replacement = replacements[c];
                        if (replacement == null) {
                            continue;
                        }
                    } else if (c == 8232) {
                        replacement = "\\u2028";
                    } else if (c == 8233) {
                        replacement = "\\u2029";
                    } else {
                        continue;
                    }

                    // Flushes the unchanged run from last up to j before writing the replacement,
                    // then moves last past the replaced character. If only index 1 of a
                    // three-character string is replaced, index 0 is flushed, the escape is
                    // written, and index 2 is written after the loop.
                    if (last < j) {
                        buffer.writeUtf8(value, last, j);
                    }
                    buffer.writeUtf8(replacement);
                    last = j + 1;
                }

                if (last < length) {
                    buffer.writeUtf8(value, last, length);
                }
                buffer.writeByte(34);
                // Drops the opening quote that was just written. readByteString then empties the
                // buffer, so each name starts from a clean buffer.
                buffer.readByte();

                result[i] = buffer.readByteString();
            }

            // Cloning keeps later changes to the caller's array from changing the stored names.
            MultiRoleHandler handler = new MultiRoleHandler((String[]) strings.clone(), Options.of(result), 1);
            return handler;
        } catch (IOException e) {
            okhttp3.a_2.q(e);
            return null;
        }
    }
    
    /**
     * Completion callback. Kind 11 finishes a listen: SyncState turns the error, or null on
     * success, into events, which the container's sink raises. Other kinds finish a persisted
     * write: the write is warned about if it failed and then acknowledged by id and path. A null
     * code always means success with no DatabaseError.
     */
    @Override
    public void handleWrite(String code, String message) {
        switch (kind) {
            case 11: {
                final DatabaseError error = (code != null ? DatabaseError.fromStatus(code, message) : null);
                List events = ((SyncState) first).onListenFailed(error);
                ((ListenContainer) second).eventSink.raiseEvents(events);
                return;
            }
            default: {
                final DatabaseError error = (code != null ? DatabaseError.fromStatus(code, message) : null);
                Repo repo = (Repo) second;
                ViewRunnable write = (ViewRunnable) first;
                Repo.warnIfWriteFailed(repo, "Persisted write", write.path, error);
                Repo.ackWrite(repo, write.writeId, write.path, error);
                return;
            }
        }
    }
    
	/**
	 * Runs as a remote call on the connected module-install service: it wraps the caller's api
	 * object and task source in a callback and writes the arguments into a fresh parcel. Kind 27
	 * sends the callback, the ApiFeatureRequest from second and a null third argument with
	 * transaction code 2. Other kinds send the callback and the InstallListener from second with
	 * transaction code 6.
	 */
	@Override
	public void accept(Object client, Object result) {
		try {
			switch (kind) {
			case 27:
				{
				zay apiCall = (zay) this.first;
				TaskCompletionSource source = (TaskCompletionSource) result;
				BaseGmsClient gmsClient = (zaz) client;
				AvailabilityCallback callback = new AvailabilityCallback(apiCall, source);
				zaa service = (zaf) gmsClient.getService();
				ApiFeatureRequest request = (ApiFeatureRequest) second;
				Parcel parcel = service.zaa();
				zac.zac(parcel, callback);
				zac.zab(parcel, request);
				zac.zac(parcel, null);
				service.zac(2, parcel);
				return;
				}
			default:
				{
				zay apiCall = (zay) this.first;
				TaskCompletionSource source = (TaskCompletionSource) result;
				BaseGmsClient gmsClient = (zaz) client;
				InstallCallback callback = new InstallCallback(apiCall, source);
				zaa service = (zaf) gmsClient.getService();
				InstallListener listener = (InstallListener) second;
				Parcel parcel = service.zaa();
				zac.zac(parcel, callback);
				zac.zac(parcel, listener);
				service.zac(6, parcel);
				return;
				}
			}
		} catch (Throwable thrown) {
			// Rethrows whatever the service call raised, checked or not, without wrapping it.
			throw sneakyThrow(thrown);
		}
	}

    /**
     * first must already hold the product details, set by setProductDetails; the check carries the
     * message used when they are missing, and the new params are built from this handler.
     */
    public ProductParams buildProductParams() {
        zzbj.zzc((Purchase2)this.first, "ProductDetails is required for constructing ProductDetailsParams.");
        return new ProductParams(this);
    }
    
    /**
     * Validates the ProductParams list in first: it must be non-null and non-empty, and any null
     * entry stops the build. It then fills a new LaunchFlowParams. Each rejected case reports its
     * message and returns null.
     */
    public LaunchFlowParams buildParams() {
        ArrayList products = (ArrayList)this.first;
        boolean hasProducts = products != null && !products.isEmpty();
        if (hasProducts) {
            ArrayList arrayList = (ArrayList)this.first;
            if (arrayList != null) {
                int size = arrayList.size();
                int i = 0;
                while (i < size) {
                    Object item = arrayList.get(i);
                    i++;
                    // A null entry ends the build immediately, before any LaunchFlowParams is
                    // created.
                    if ((ProductParams)item == null) {
                        okhttp3.a_2.y("ProductDetailsParams cannot be null.");
                        return null;
                    }
                }
            }
            LaunchFlowParams result = new LaunchFlowParams();
            // True only when the first product's JSON has a non-empty packageName; for example
            // packageName "" or a missing key gives false.
            result.hasPackageName = hasProducts && !((ProductParams)((ArrayList)this.first).get(0)).productDetails.json.optString("packageName").isEmpty();
            ((j)second).getClass();
            boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean externalIdIsEmpty = TextUtils.isEmpty(null);
            if (!hasOldPurchase || externalIdIsEmpty) {
                result.updateParams = new io.ktor.websocket.a_2(6);
                result.skuDetails = new ArrayList<>();
                ArrayList productList = (ArrayList)this.first;
                result.productParamsList = productList != null ? zzbw.zzj(productList) : zzbw.zzk();
                return result;
            }
            okhttp3.a_2.y("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        } else {
            okhttp3.a_2.y("Details of the products must be provided.");
        }
        return null;
    }

    /**
     * Resolves one child of this handler's path for event generation. A complete pending write at
     * the child path wins outright. Otherwise, when cache.b accepts the key, the writes below the
     * child are applied over that child taken from the cached node. Null means neither source can
     * supply it.
     */
    public Node resolveEvent(ChildKey childKey, s cache) {
        SyncState state = (SyncState)second;
        Path path = (Path)first;
        state.getClass();
        Path childPath = path.appendKey(childKey);
        Node node = ((CompoundWrite)state.visibleWrites).completeNodeAt(childPath);
        if (node != null) {
            return node;
        }
        if (cache.b(childKey)) {
            return ((CompoundWrite)state.visibleWrites).childCompoundWrite(childPath).apply(((IndexedNode)cache.c).node.getImmediateChild(childKey));
        }
        return null;
    }

    /**
     * Kind 13 write filter: it accepts a write only if its id is not in the excluded list and its
     * path is an ancestor of, equal to, or below the stored path. With path /a and excluded [3], a
     * write id 5 at /a/b passes, id 5 at /c fails and id 3 at /a fails.
     */
    @Override
    public boolean evaluate(Object object) {
        ViewRunnable write = (ViewRunnable) object;
        Path path = (Path) second;
        write.getClass();
        Path writePath = write.path;
        return !((List) first).contains(write.writeId) && (writePath.contains(path) || path.contains(writePath));
    }

    /**
     * Builds the complete children at this path. A complete write covering the path wins, giving
     * its children or EMPTY for a leaf. Otherwise each child of eventSnap gets its pending writes
     * applied. Children fully set by writes are then applied last, so they override anything
     * merged from the event snapshot.
     */
    public Node mergeSnapshot(Node eventSnap) {
        SyncState state = (SyncState)second;
        Path path = (Path)first;
        state.getClass();
        Node snap = EmptyNode.EMPTY;
        Node shadowing = ((CompoundWrite)state.visibleWrites).completeNodeAt(path);
        if (shadowing != null) {
            if (!shadowing.isLeafNode()) {
                for (NamedNode child : (Iterable<NamedNode>)shadowing) {
                    snap = snap.updateImmediateChild(child.name, child.node);
                }
            }
            // A leaf shadowing write yields EMPTY here, not the leaf itself.
            return snap;
        }
        CompoundWrite writes = ((CompoundWrite)state.visibleWrites).childCompoundWrite(path);
        for (NamedNode next : (Iterable<NamedNode>)eventSnap) {
            Node merged = writes.childCompoundWrite(new Path(next.name)).apply(next.node);
            snap = snap.updateImmediateChild(next.name, merged);
        }

        ArrayList<NamedNode> children = new ArrayList<>();
        // A value at the root of the write tree covers the whole path, so its children are used;
        // otherwise only direct children whose subtree has its own complete value count.
        ImmutableTree tree = writes.writeTree;
        Object header = tree.value;
        if (header != null) {
            for (NamedNode child : (Iterable<NamedNode>)(Node)header) {
                children.add(new NamedNode(child.name, child.node));
            }
        } else {
            for (Map.Entry entry : (Iterable<Map.Entry>)tree.children) {
                ImmutableTree subtree = (ImmutableTree)entry.getValue();
                if (subtree.value != null) {
                    children.add(new NamedNode((ChildKey)entry.getKey(), (Node)subtree.value));
                }
            }
        }

        int size = children.size();
        int i = 0;
        while (i < size) {
            NamedNode child = children.get(i);
            i++;
            snap = snap.updateImmediateChild(child.name, child.node);
        }
        return snap;
    }

    /**
     * Returns null when a complete write already covers the child path, since nothing needs
     * computing. Otherwise the server snapshot's child is returned as is when no writes lie below
     * it, or with those writes applied. The assertion requires at least one snapshot, but only
     * existingServerSnap is read.
     */
    public Node snapshotExisting(Path childPath, Node existingEventSnap, Node existingServerSnap) {
        SyncState state = (SyncState)second;
        Path path = (Path)first;
        state.getClass();
        Checks.hardAssert("Either existingEventSnap or existingServerSnap must exist", existingEventSnap != null || existingServerSnap != null);
        Path fullPath = path.appendPath(childPath);
        if (((CompoundWrite)state.visibleWrites).completeNodeAt(fullPath) != null) {
            return null;
        }
        CompoundWrite writes = ((CompoundWrite)state.visibleWrites).childCompoundWrite(fullPath);
        if (writes.writeTree.isEmpty()) {
            return existingServerSnap.getChild(childPath);
        }
        return writes.apply(existingServerSnap.getChild(childPath));
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);

    }

    /**
     * Lazily resolves PersistedInstallation.<key>.json in the app's files directory and caches it
     * in first. The null check is repeated inside the lock so concurrent first callers create only
     * one File.
     */
    public File getPersistenceFile() {
        if ((File)this.first == null) {
            synchronized (this) {
                if ((File)this.first == null) {
                    FirebaseAppProvider app = (FirebaseAppProvider)second;
                    app.checkNotDeleted();
                    File filesDir = app.applicationContext.getFilesDir();
                    String name = "PersistedInstallation." + ((FirebaseAppProvider)second).getPersistenceKey() + ".json";
                    this.first = new File(filesDir, name);
                }
            }
        }
        return (File)this.first;
    }
    
    /**
     * Kind 9 registry: records each key once in the ordered list in first and returns its bucket
     * from the map in second, creating an empty list on first use. It shares this lock with
     * findSubscribers.
     */
    public synchronized List getOrCreateList(final String key) {
        if (!((ArrayList<String>)this.first).contains(key)) {
            ((ArrayList<String>)this.first).add(key);
        }
        List valueList = (List)((HashMap)second).get(key);
        if (valueList == null) {
            valueList = new ArrayList<>();
            ((HashMap)second).put(key, valueList);
        }
        return valueList;
    }

    /**
     * Must run on the main thread. It keeps one RequestManager per Lifecycle in the map in first,
     * so repeated calls for the same lifecycle return the same manager. A new manager gets a
     * wrapped lifecycle, a tree node tied to this handler and the fragment manager, and a
     * LifecycleCleanup listener. It is started at once only when the parent is visible.
     */
    public RequestManager getOrCreateRequestManager(Context context, Glide glide, Lifecycle lifecycle,
            FragmentManager manager, boolean isParentVisible) {
        Util.assertMainThread();
        Util.assertMainThread();
        HashMap managers = (HashMap)first;
        RequestManager existing = (RequestManager)managers.get(lifecycle);
        if (existing == null) {
            LifecycleWrapper glideLifecycle = new LifecycleWrapper(lifecycle);
            j factory = (j)second;
            SupportTreeNode treeNode = new SupportTreeNode(this, manager);
            factory.getClass();
            RequestManager created = new RequestManager(glide, glideLifecycle, treeNode, context);
            managers.put(lifecycle, created);
            glideLifecycle.addListener(new LifecycleCleanup(this, lifecycle));
            if (isParentVisible) {
                created.onStart();
            }
            return created;
        }
        return existing;
    }
    
    /**
     * Walks keys in registration order and collects each entry's resourceClass once when dataClass
     * accepts clazz and clazz2 accepts resourceClass. For example, an entry Object to String
     * queried with String and CharSequence passes both checks and adds String.
     */
    public synchronized ArrayList findSubscribers(final Class clazz, final Class clazz2) {
        ArrayList eventListeners = new ArrayList<>();
        ArrayList<String> events = ((ArrayList<String>)this.first);
        int size = events.size();
        int index = 0;
        while (index < size) {
            final String s = events.get(index);
            index++;
            List eventReceivers = (List)((HashMap)second).get(s);
            if (eventReceivers == null) {
                continue;
            }
            for (DecoderEntry eventReceiver : (List<DecoderEntry>)eventReceivers) {
                if (eventReceiver.dataClass.isAssignableFrom(clazz) && clazz2.isAssignableFrom(eventReceiver.resourceClass)
                        && !eventListeners.contains(eventReceiver.resourceClass)) {
                    eventListeners.add(eventReceiver.resourceClass);
                }
            }
        }
        return eventListeners;
    }
    
    /**
     * Serialises the entry to JSON with the status as its enum ordinal, which readPersistedState
     * maps back through values(). It writes to a temporary file first and renames it over the
     * persistence file, so a failed write never replaces the existing file. JSON and IO failures
     * are swallowed.
     */
    public void writePersistedState(final PersistedEntry obj) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("Fid", obj.fid);
            jsonObject.put("Status", obj.registrationStatus.ordinal());
            jsonObject.put("AuthToken", obj.authToken);
            jsonObject.put("RefreshToken", obj.refreshToken);
            jsonObject.put("TokenCreationEpochInSecs", obj.tokenCreationEpochInSecs);
            jsonObject.put("ExpiresInSecs", obj.expiresInSecs);
            jsonObject.put("FisError", obj.fisError);
            FirebaseAppProvider app = (FirebaseAppProvider)second;
            app.checkNotDeleted();
            final File tempFile = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.getFilesDir());
            FileOutputStream out = new FileOutputStream(tempFile);
            out.write(jsonObject.toString().getBytes("UTF-8"));
            out.close();
            if (!tempFile.renameTo(this.getPersistenceFile())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        }
        catch (JSONException | IOException ex) {}
    }

    /**
     * A no-op review info resolves at once with null. Otherwise it starts the wrapper activity
     * with the pending intent, the current system UI visibility flags and a result receiver bound
     * to the Handler in second. The returned task belongs to the source given to that receiver.
     */
    public Task launchReviewFlow(MainActivity activity, ReviewInfo reviewInfo) {
        ReviewInfoImpl info = (ReviewInfoImpl)reviewInfo;
        if (info.isNoOp) {
            return Tasks.forResult(null);
        }
        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("confirmation_intent", info.pendingIntent);
        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
        TaskCompletionSource source = new TaskCompletionSource<>();
        Handler handler = (Handler)second;
        intent.putExtra("result_receiver", new ReviewResultReceiver(handler, source));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        return source.getTask();
    }

    /**
     * Passes the error to the executor held by the connection in second, so it is handled there
     * rather than in the caller.
     */
    public void onSocketError(WebSocketException error) {
        ((com.google.firebase.database.connection.g_2)second).i.execute(new u_2(this, 28, error, false));
    }

    /**
     * Fails the pending completer in first with DISCONNECTED, logging rather than throwing if that
     * fails. It then notifies the client's state listener on the main thread, running the task
     * directly when already there and posting it to uiHandler otherwise.
     */
    @Override
    public void onBillingServiceDisconnected() {
        zzc.zzn("BillingClient", "Reconnection attempt failed.");
        try {
            ((zzp)first).zzb(BillingResults.DISCONNECTED);
        } catch (Throwable th) {
            zzc.zzp("BillingClient", "Exception setting completer.", th);
        }
        BillingClientImpl client = (BillingClientImpl)second;
        if (client.stateListener != null) {
            DispatchTask task = new DispatchTask(this, 22);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                client.uiHandler.post(task);
            }
        }
    }

    /**
     * Same flow as the disconnect case, but passes the actual setup result both to the completer
     * and to the listener task.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        zzc.zzn("BillingClient", "Reconnection finished with result: " + billingResult.responseCode);
        try {
            ((zzp)first).zzb(billingResult);
        } catch (Throwable th) {
            zzc.zzp("BillingClient", "Exception setting completer.", th);
        }
        BillingClientImpl client = (BillingClientImpl)second;
        if (client.stateListener != null) {
            KindTask task = new KindTask(this, 10, billingResult, false);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                client.uiHandler.post(task);
            }
        }
    }

    /**
     * Queues the message for the handler in second on the executor in first instead of handling it
     * on the calling thread.
     */
    public void postMessage(String message) {
        Executor executor = (ScheduledExecutorService)first;
        MessageHandler target = (MessageHandler)second;
        executor.execute(new MessageTask(target, message, 0));
    }
    
    /**
     * Reads the whole persistence file in 16 KB chunks and parses it as JSON. A missing file, read
     * error or bad JSON yields an empty object, so every field takes its default: null strings,
     * status ordinal 0 and zero times.
     */
    public PersistedEntry readPersistedState() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        JSONObject jsonObject;
        try {
            try (FileInputStream inputStream = new FileInputStream(this.getPersistenceFile())) {
                while (true) {
                    int read = inputStream.read(buffer, 0, 16384);
                    // A negative read count marks end of file; only then is the collected text
                    // parsed.
                    if (read < 0) {
                        jsonObject = new JSONObject(out.toString());
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | JSONException ignored) {
            jsonObject = new JSONObject();
        }

        final String optString = jsonObject.optString("Fid", null);
        final int optInt = jsonObject.optInt("Status", 0);
        final String optString2 = jsonObject.optString("AuthToken", null);
        final String optString3 = jsonObject.optString("RefreshToken", null);
        final long optLong = jsonObject.optLong("TokenCreationEpochInSecs", 0L);
        final long optLong2 = jsonObject.optLong("ExpiresInSecs", 0L);
        final String optString4 = jsonObject.optString("FisError", null);
        int flags = PersistedEntry.FLAGS;
        // Bit 1 stands for expiresInSecs and bit 2 for tokenCreationEpochInSecs, matching the
        // checks below; 0|2|1 gives 3.
        byte setProperties = (byte) ((byte) (0 | 2) | 1);
        PersistedInstallation.RegistrationStatus status = PersistedInstallation.RegistrationStatus.values()[optInt];
        if (status != null) {
            // Both required properties are always set here, so this check always passes.
            byte required = (byte) ((byte) (setProperties | 2) | 1);
            if (required == 3) {
                // The constructor takes expiresInSecs before tokenCreationEpochInSecs, the reverse
                // of the order they were read.
                return new PersistedEntry(optString, status, optString2, optString3, optLong2, optLong, optString4);
            }
            StringBuilder builder = new StringBuilder();
            if ((required & 1) == 0) {
                builder.append(" expiresInSecs");
            }
            if ((required & 2) == 0) {
                builder.append(" tokenCreationEpochInSecs");
            }
            okhttp3.a_2.C(org.apache.commons.math3.optim.nonlinear.scalar.noderiv.a_2.h("Missing required properties:",
                    builder));
            return null;
        }
        Failures.nullValue("Null registrationStatus");
        return null;
    }

    /**
     * Pairs with acquireLock: the lock is released before its channel is closed, and an IO failure
     * is only logged.
     */
    public void releaseLock() {
        try {
            ((FileLock)second).release();
            ((FileChannel)first).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    /**
     * Logs the package name, then returns a failed task at once if no service connector exists.
     * Otherwise it posts a bind task to the connector's handler that runs the review request. The
     * same completion source is passed in both positions, so the returned task settles through it.
     */
    public Task requestReviewFlow() {
        Object[] args = new Object[1];
        ReviewService service = (ReviewService)first;
        args[0] = service.packageName;
        PlayLogger logger = ReviewService.LOGGER;
        logger.info("requestInAppReview (%s)", args);
        ServiceConnector connector = service.connector;
        if (connector == null) {
            Object[] noArgs = new Object[0];
            // Level 6 is Log.ERROR, so the message is printed only when error logging is enabled
            // for the tag.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore",
                        PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", noArgs));
            }
            Locale locale = Locale.getDefault();
            Integer code = -1;
            HashMap messages = ReviewErrorCodes.MESSAGES;
            Integer key = -1;
            // The error text uses code -1 and adds the table's message and reference only when the
            // table has an entry for -1; otherwise the suffix is empty.
            String message = String.format(locale, "Review Error(%d): %s", code,
                    !messages.containsKey(key) ? ""
                    : androidx.fragment.app.g_2.g((String) messages.get(key),
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
                    (String) ReviewErrorCodes.NAMES.get(key), ")"));
            Status status = new Status(-1, message, null, null);
            return Tasks.forException(new ReviewException(status));
        }
        TaskCompletionSource source = new TaskCompletionSource<>();
        ReviewTask reviewTask = new ReviewTask(service, source, source);
        BindTask bindTask = new BindTask(connector, source, source, reviewTask);
        connector.getHandler().post(bindTask);
        return source.getTask();
    }

    /**
     * Sends the string as frame opcode 1, a WebSocket text frame, using the socket's charset.
     * Locking on the socket keeps it from interleaving with other code that locks the socket.
     */
    public void sendText(String mensaje) {
        com.google.firebase.database.tubesock.b_2 socket = (com.google.firebase.database.tubesock.b_2)first;
        synchronized (socket) {
            socket.e((byte) 1, mensaje.getBytes(com.google.firebase.database.tubesock.b_2.m));
        }
    }
    
    /**
     * A null or empty token is rejected with a message and second keeps its previous value.
     */
    public void setOfferToken(final String s) {
        if (!TextUtils.isEmpty(s)) {
            this.second = s;
            return;
        }
        okhttp3.a_2.y("offerToken can not be empty");
    }
    
    /**
     * Stores the details and sets second to the offer token when one exists, otherwise leaves
     * second as it was. Calling setOfferToken afterwards replaces this value.
     */
    public void setProductDetails(final Purchase2 productDetails) {
        this.first = productDetails;
        if (productDetails.getOfferDetails() != null) {
            productDetails.getOfferDetails().getClass();
            final String d = productDetails.getOfferDetails().offerToken;
            if (d != null) {
                this.second = d;
            }
        }
    }
    
    /**
     * Copies the list so later changes by the caller do not affect first.
     */
    public void setList(List list) {
        first = new ArrayList<>(list);
    }

    /**
     * Returns the complete pending write at this handler's path plus path, or null when none
     * covers it.
     */
    public Node shadowingWrite(Path path) {
        SyncState state = (SyncState)second;
        Path fullPath = ((Path)first).appendPath(path);
        return ((CompoundWrite)state.visibleWrites).completeNodeAt(fullPath);
    }

    /**
     * Takes second before first; the boolean only tells this overload apart from the other
     * two-object constructor.
     */
    public MultiRoleHandler(Object second, int kind, Object first, boolean reversed) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    public MultiRoleHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Leaves both slots null for roles that fill them later.
     */
    public MultiRoleHandler(int kind, boolean empty) {
        this.kind = kind;
    }

    /**
     * Kind 7 review role: the main-looper Handler makes review results arrive on the main thread.
     */
    public MultiRoleHandler(ReviewService service) {
        kind = 7;
        second = new Handler(Looper.getMainLooper());
        first = service;
    }

    /**
     * Kind 2 request-manager cache: first starts as an empty map from lifecycle to manager.
     */
    public MultiRoleHandler(j factory) {
        kind = 2;
        first = new HashMap<>();
        second = factory;
    }

    public MultiRoleHandler(DatabaseContext context) {
        kind = 29;
        first = context.eventTarget;
        second = context.getLogger("EventRaiser");
    }

    /**
     * Kind 19 stores only the app. Every other kind also requires a non-null app and keeps its
     * application context in first. A null app logs an error banner and fails construction.
     */
    public MultiRoleHandler(FirebaseAppProvider app, int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                second = app;
                return;
            default:
                {
                    new HashSet<>();
                    second = app;
                    if (app != null) {
                        app.checkNotDeleted();
                        first = app.applicationContext;
                        return;
                    }
                    Log.e("FirebaseDatabase",
                            "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.e("FirebaseDatabase",
                            "ERROR: You must call FirebaseApp.initializeApp() before using Firebase Database.");
                    Log.e("FirebaseDatabase",
                            "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    androidx.room.a_2.l("You need to call FirebaseApp.initializeApp() before using Firebase Database.");
                    throw null;
                }
        }
    }

    /**
     * Kind 3 links connection and socket: the socket in first is used by sendText, and it is given
     * this handler before the constructor returns.
     */
    public MultiRoleHandler(com.google.firebase.database.connection.g_2 connection, com.google.firebase.database.tubesock.b_2 socket) {
        kind = 3;
        second = connection;
        first = socket;
        socket.c = this;
    }

    /**
     * Kind 8 gets an empty AtomicReference and ArrayMap. Kind 9 gets the list and map used by
     * getOrCreateList and findSubscribers. Other kinds get a list with a Registry.
     */
    public MultiRoleHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                first = new AtomicReference<>();
                second = new ArrayMap<>(0);
                return;
            case 9:
                first = new ArrayList<>();
                second = new HashMap<>();
                return;
            default:
                {
                    Registry registry = new Registry(2);
                    first = new ArrayList<>();
                    second = registry;
                    return;
                }
        }
    }

    public MultiRoleHandler(kotlinx.coroutines.s scope, FlowValue first, FlowValue second) {
        kind = 26;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 13 state read by evaluate: first holds excluded write ids and second the path to match.
     */
    public MultiRoleHandler(boolean flag, List writeIds, Path path) {
        kind = 13;
        first = writeIds;
        second = path;
    }

    /**
     * The unchecked cast to T is erased, so the original throwable is thrown unchanged. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
