/*
 * One callable type stands in for many small lambdas. A constructor fixes kind and the captured
 * obj. invoke then casts obj and its argument to the types that case expects, and returns Unit, a
 * string, null, a serializer or a delegated call's result. A kind paired with the wrong captured
 * type fails with ClassCastException only when invoke runs. Any throwable from a case, checked or
 * not, leaves through rethrow unchanged.
 */
package serialization;

import androidx.activity.j;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.navigation.fragment.NavHostFragment;

import attributes.RequestBuilder;

import com.inmobi.media.Eh;
import com.inmobi.media.I2;
import com.inmobi.media.Na;
import com.inmobi.media.S5;
import com.inmobi.media.W;
import com.inmobi.media.X5;
import com.inmobi.media.Z;
import com.inmobi.media.a2_2;
import com.inmobi.media.c6_2;
import com.inmobi.media.ee_2;
import com.inmobi.media.gi;
import com.inmobi.media.hf_2;
import com.inmobi.media.jb_2;
import com.inmobi.media.kb_2;
import com.inmobi.media.kk;
import com.inmobi.media.o4_2;
import com.inmobi.media.ve;
import com.norrania.gemmy.R;
import com.norrania.gemmy.RemoteConfigLoader;
import com.norrania.gemmy.ui.history.HistoryChatFragment;

import core.Unit;

import functions.Consumer2;

import indexing.IndexMapper;

import io.ktor.client.plugins.r;
import io.ktor.client.plugins.s;
import io.ktor.client.plugins.y_2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.c0_2;
import kotlinx.coroutines.f1_2;
import kotlinx.coroutines.l1;
import kotlinx.coroutines.n0;
import kotlinx.coroutines.u1_2;
import kotlinx.coroutines.u_2;
import kotlinx.serialization.KSerializer;

import lambdas.IndexedLambda;

import locking.LockOwner;

import logging.TraceLogger;

import okhttp3.ResponseBody;
import okhttp3.internal.cache.DiskLruCache;

import okio.ForwardingFileSystem;
import okio.Path;

import org.json.JSONObject;

import prefs.DailyUsageStore;

// Function object whose behaviour is selected by kind; obj holds the captured value.
public final class DispatchingFunction implements Consumer2 {
    public final int kind;
    public final Object obj;

    /**
     * This constructor always selects kind 17 and does not store owner. When invoked, it calls
     * b(null) on the captured mutex.
     */
    public DispatchingFunction(kotlinx.coroutines.sync.a_2 mutex, LockOwner owner) {
        this.kind = 17;
        this.obj = mutex;
    }

    /**
     * The caller must match kind to obj's type. Any value not listed in invoke, including
     * negatives, falls to the default case.
     */
    public DispatchingFunction(Object obj, int kind) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            return switch (kind) {
                case 0 -> {
                    // The argument is ignored, so this case returns the captured serializer on
                    // every call.
                    KSerializer serializer = (KSerializer) this.obj;
                    yield serializer;
                }
                case 1 -> {
                    r plugin = (r) this.obj;
                    io.ktor.client.b_2 client = (io.ktor.client.b_2) obj;
                    // The attribute holder is fetched from client.i under key s.a, with an
                    // IndexedLambda passed alongside the key.
                    io.ktor.util.e_2 attributes = (io.ktor.util.e_2) client.i
                            .a(s.a, new IndexedLambda(3));
                    Object pluginConfig = client.k.b.get(plugin.getKey());
                    // The plugin must already have a config entry in client.k.b under its key; a
                    // missing entry throws NullPointerException here and nothing is installed.
                    Objects.requireNonNull(pluginConfig);
                    Object pluginInstance = plugin.a((Consumer2) pluginConfig);
                    // The instance is installed into the client before it is recorded in the
                    // attributes under the same key.
                    plugin.b(pluginInstance, client);
                    attributes.e(plugin.getKey(), pluginInstance);
                    yield Unit.INSTANCE;
                }
                case 2 -> {
                    ((io.ktor.client.engine.b_2) this.obj).close();
                    yield Unit.INSTANCE;
                }
                case 3 -> {
                    ResponseBody responseBody = (ResponseBody) this.obj;
                    // A null body is accepted and simply yields Unit without closing anything.
                    if (responseBody == null) {
                        yield Unit.INSTANCE;
                    }
                    responseBody.close();
                    yield Unit.INSTANCE;
                }
                case 4 -> {
                    Function1<Object, Object> content = (Function1<Object, Object>) this.obj;
                    io.ktor.client.plugins.c_2 session = (io.ktor.client.plugins.c_2) obj;
                    content.invoke(session);
                    yield Unit.INSTANCE;
                }
                case 5 -> {
                    ((f1_2) this.obj).i0();
                    yield Unit.INSTANCE;
                }
                case 6 -> {
                    u1_2 job = (u1_2) this.obj;
                    Throwable th = (Throwable) obj;
                    TraceLogger logger = y_2.a;
                    // A null argument is treated as normal completion, and the job gets i0(); a
                    // non-null error is passed to c0_2.i together with the job.
                    if (th != null) {
                        logger.trace("Cancelling request because engine Job failed with error: " + th);
                        c0_2.i("Engine failed", th, job);
                    } else {
                        logger.trace("Cancelling request because engine Job completed");
                        job.i0();
                    }
                    yield Unit.INSTANCE;
                }
                case 7 -> {
                    ((n0) this.obj).dispose();
                    yield Unit.INSTANCE;
                }
                case 8 -> {
                    RequestBuilder requestBuilder = (RequestBuilder) this.obj;
                    u1_2 job = requestBuilder.job;
                    Throwable th2 = (Throwable) obj;
                    // getClass() makes a null job fail with NullPointerException before the branch
                    // below.
                    job.getClass();
                    if (th2 == null) {
                        job.i0();
                    } else {
                        // The error is wrapped in u_2 with false as the second argument and handed
                        // to the job's T method.
                        job.T(new u_2(th2, false));
                    }
                    yield Unit.INSTANCE;
                }
                case 9 -> {
                    ((l1) this.obj).cancel(null);
                    yield Unit.INSTANCE;
                }
                // If the element is the collection itself, this prints "(this Collection)"
                // instead, so a self-containing collection does not recurse while being rendered.
                case 10 -> ((kotlin.collections.a_2)this.obj == obj ? "(this Collection)" : String.valueOf(obj));
                case 11 -> {
                    kotlin.collections.g_2 map6 = (kotlin.collections.g_2) this.obj;
                    Map.Entry entry = (Map.Entry) obj;
                    StringBuilder sb = new StringBuilder();
                    Object key = entry.getKey();
                    // Keys and values that are the map itself render as "(this Map)", which avoids
                    // endless recursion.
                    sb.append(key == map6 ? "(this Map)" : String.valueOf(key)).append('=');
                    Object value = entry.getValue();
                    yield sb.append(value == map6 ? "(this Map)" : String.valueOf(value)).toString();
                }
                // Only preference entries holding a Set are examined. Each one that contains
                // today's day key is rewritten to a singleton of that key; any other set entry is
                // removed. The number kept is then stored under COUNT_KEY. For example, with three
                // set entries of which two contain today's key, two become {today}, one is removed
                // and the count becomes 2.
                case 12 -> {
                    DailyUsageStore usageStore = (DailyUsageStore) this.obj;
                    MutablePreferences mutablePreferences = (MutablePreferences) obj;
                    Preferences.Key countKey = DailyUsageStore.COUNT_KEY;
                    Map entries = mutablePreferences.a();
                    Map preferencesMap = mutablePreferences.a;
                    long count = 0;
                    for (Map.Entry entry2 : (Set<Map.Entry>) entries.entrySet()) {
                        if (!(entry2.getValue() instanceof Set)) {
                            continue;
                        }
                        Preferences.Key key3 = (Preferences.Key) entry2.getKey();
                        Set value = (Set) entry2.getValue();
                        // The day key is recomputed from the current clock for each entry.
                        String string = usageStore.dayKey(System.currentTimeMillis());
                        if (!value.contains(string)) {
                            // entries without today's mark are dropped
                            mutablePreferences.b();
                            preferencesMap.remove(key3);
                            continue;
                        }
                        HashSet set = new HashSet<>(1);
                        Objects.requireNonNull(string);
                        if (!set.add(string)) {
                            okhttp3.a_2.y(androidx.compose.material.a_2.k(string, "duplicate element: "));
                            yield null;
                        }
                        // The value is stored as an unmodifiable one-element set.
                        mutablePreferences.c(key3, Collections.unmodifiableSet(set));
                        count++;
                    }
                    // When nothing is kept, the count key is removed rather than set to zero.
                    // Otherwise the count is stored as a long.
                    if (count == 0) {
                        mutablePreferences.b();
                        preferencesMap.remove(countKey);
                    } else {
                        mutablePreferences.c(countKey, count);
                    }
                    // This case yields null, not Unit.
                    yield null;
                }
                case 13 -> {
                    j callback = (j) this.obj;
                    yield callback.invoke();
                }
                // From here on, each case passes the captured object and the cast argument to a
                // static helper and returns that helper's result as is.
                case 14 -> ((IndexMapper) this.obj).apply((Integer) obj);
                case 15 -> DiskLruCache.a((DiskLruCache) this.obj, (IOException) obj);
                case 16 -> ForwardingFileSystem.a((ForwardingFileSystem) this.obj, (Path) obj);
                case 17 -> {
                    ((kotlinx.coroutines.sync.a_2) this.obj).b(null);
                    yield Unit.INSTANCE;
                }
                case 18 -> {
                    HistoryChatFragment view = (HistoryChatFragment) this.obj;
                    RemoteConfigLoader.navigate(NavHostFragment.Companion.a(view), R.id.historyToHome, null, 6);
                    yield Unit.INSTANCE;
                }
                case 19 -> Eh.a((Set) this.obj, (o4_2) obj);
                case 20 -> Na.a((Na) this.obj, (I2) obj);
                case 21 -> S5.a((S5) this.obj, (JSONObject) obj);
                case 22 -> X5.a((X5) this.obj, (JSONObject) obj);
                case 23 -> Z.a((Z) this.obj, (W) obj);
                case 24 -> a2_2.a((a2_2) this.obj, (c6_2) obj);
                case 25 -> ee_2.a((ve) this.obj, (Short) obj);
                case 26 -> gi.a((gi) this.obj, ((Boolean) obj).booleanValue());
                case 27 -> hf_2.a((hf_2) this.obj, (Throwable) obj);
                case 28 -> jb_2.a((kb_2) this.obj, (W) obj);
                // Covers kind 29 and every kind not matched above.
                default -> kk.a((kk) this.obj, (I2) obj);
            };
        } catch (Throwable th5) {
            // rethrow never returns; writing throw only lets this line end the method for the
            // compiler.
            throw rethrow(th5);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so no cast check happens at runtime. The
        // original throwable propagates unwrapped, even when it is a checked exception.
        throw (T) thrown;
    }
}
