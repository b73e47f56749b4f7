/*
 * ServiceFactory is one class whose integer type selects what several interface implementations
 * do. get reads a single value from one of the zz-named measurement calls, and createComponent
 * builds one of two components. The other overrides are fixed no-ops or constants. The companion
 * object holds one ready instance for each type from 7 to 25, so each can serve as a value
 * supplier. getInstance and getSharedInstance lazily build the objects kept in h_2.g and z_2.e,
 * each from a LocalBroadcastManager over m_2.a() and a com.facebook.b_2 built with 0 or 1.
 */
package app.analytics.bridge

import android.graphics.Bitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.adid.AdvertisingIdComponent
import app.bitmap.BitmapCache
import app.component.ComponentProducer
import app.coroutines.CoroutineScopeHolder
import app.decode.DecodeCallback
import app.di.DependencyContainer
import app.events.EventProcessor
import app.events.internal.AppEventsBootstrap
import app.events.setup.AppEventsRegistrar
import app.loader.Loader
import app.loader.LoaderFactory
import app.loader.LoaderRegistry
import app.loader.UrlModel
import app.loader.UrlStreamLoader
import app.pool.PooledValue
import app.pool.ValueFactory
import com.facebook.h_2
import com.facebook.m_2
import com.facebook.z_2
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpo
import com.google.android.gms.internal.measurement.zzpu
import com.google.android.gms.internal.measurement.zzqm
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzqy
import com.google.android.gms.internal.measurement.zzrq
import com.google.android.gms.measurement.internal.zzfy
import java.io.InputStream

/**
 * Only createComponent and get read type; every other override behaves the same for all instances.
 */
class ServiceFactory(
    val type: Int
) : Clock, ValueFactory, MediaChunkIterator, ComponentProducer, CoroutineScopeHolder, LoaderFactory, DecodeCallback, EventProcessor {

    /**
     * Together these overrides form an empty MediaChunkIterator: next reports no further chunk and
     * isEnded is true. The chunk accessors throw NoSuchElementException because there is never a
     * current chunk.
     */
    override fun next(): Boolean = false

    override fun getChunkEndTimeUs(): Long {
        throw NoSuchElementException()
    }

    override fun getChunkStartTimeUs(): Long {
        throw NoSuchElementException()
    }

    override fun getDataSpec(): DataSpec {
        throw NoSuchElementException()
    }

    override fun isEnded(): Boolean = true

    /**
     * Only type 28 yields an AdvertisingIdComponent; any other value, including the preset types 7
     * to 25, yields an AppEventsRegistrar given the container's AppEventsBootstrap provider.
     */
    override fun createComponent(container: DependencyContainer): Any {
        return when (type) {
            28 -> AdvertisingIdComponent()
            else -> AppEventsRegistrar(container.provider(AppEventsBootstrap::class.java))
        }
    }

    override fun get(): Any? {
        // Reading zzfy.a first makes sure the flag holder class is initialized.
        return when (type) {
            // Type 7 is the one branch that calls without first reading zzfy.a.
            7 -> zzpo.zzb()
            8 -> {
                zzfy.a
                zzqy.zza()
            }
            9 -> {
                zzfy.a
                // Branches ending in toInt() return the converted value; the rest return the
                // call's result unchanged.
                zzpc.zzak().toInt()
            }
            10 -> {
                zzfy.a
                zzpc.zzN()
            }
            11 -> {
                zzfy.a
                zzpc.zzK().toInt()
            }
            12 -> {
                zzfy.a
                zzpc.zzI()
            }
            13 -> {
                zzfy.a
                zzpc.zzi()
            }
            14 -> {
                zzfy.a
                zzpc.zzh()
            }
            15 -> {
                zzfy.a
                zzpc.zzt().toInt()
            }
            16 -> {
                zzfy.a
                zzqm.zze()
            }
            17 -> {
                zzfy.a
                zzpc.zzq().toInt()
            }
            18 -> {
                zzfy.a
                zzpc.zzp().toInt()
            }
            19 -> {
                zzfy.a
                zzpc.zzaw()
            }
            20 -> {
                zzfy.a
                zzpc.zzX().toInt()
            }
            21 -> {
                zzfy.a
                zzpu.zzc()
            }
            22 -> {
                zzfy.a
                zzrq.zza()
            }
            23 -> {
                zzfy.a
                zzqp.zzg()
            }
            24 -> {
                zzfy.a
                zzqp.zzf()
            }
            else -> {
                zzfy.a
                zzpc.zzan().toInt()
            }
        }
    }

    /**
     * Wall-clock milliseconds, so the value follows any change to the system clock.
     */
    override fun now(): Long = System.currentTimeMillis()

    /**
     * release, onDecoded and reset do nothing, so callers can invoke them in any order or not at
     * all.
     */
    override fun release() {
    }

    override fun onDecoded(bitmap: Bitmap, cache: BitmapCache) {
    }

    override fun reset(): Unit = Unit

    /**
     * The returned loader wraps whatever the registry supplies for UrlModel to InputStream,
     * passing 1 as its second argument.
     */
    override fun build(registry: LoaderRegistry): Loader {
        val factory = registry.loaderFor(UrlModel::class.java, InputStream::class.java)
        return UrlStreamLoader(factory, 1)
    }

    /**
     * Each call returns a new PooledValue.
     */
    override fun create(): Any =
        PooledValue()

    /**
     * The unlocked read returns an existing h_2.g quickly. The second read under the lock stops
     * two threads that both saw null from each building one. The lock is this ServiceFactory
     * object.
     */
    fun getInstance(): h_2 {
        return h_2.g ?: synchronized(this) {
            h_2.g ?: h_2(
                LocalBroadcastManager.getInstance(m_2.a()),
                com.facebook.b_2(0)
            ).also { h_2.g = it }
        }
    }

    @Synchronized
    fun getSharedInstance(): z_2 {
        // @Synchronized holds this instance's monitor for the whole method, so the null check and
        // the assignment to z_2.e happen together. The elvis throw only turns the nullable field
        // into a non-null return.
        if (z_2.e == null) {
            z_2.e = z_2(
                LocalBroadcastManager.getInstance(m_2.a()),
                com.facebook.b_2(1)
            )
        }
        return z_2.e ?: throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ServiceFactory? = null

        /**
         * Each preset fixes one type for get, and its name mirrors the zz call that get makes for
         * it.
         */
        @JvmField val zzpoZzbFlag = ServiceFactory(7)
        @JvmField val zzqyZzaFlag = ServiceFactory(8)
        @JvmField val zzpcZzakFlag = ServiceFactory(9)
        @JvmField val zzpcZzNFlag = ServiceFactory(10)
        @JvmField val zzpcZzKFlag = ServiceFactory(11)
        @JvmField val zzpcZzIFlag = ServiceFactory(12)
        @JvmField val zzpcZziFlag = ServiceFactory(13)
        @JvmField val zzpcZzhFlag = ServiceFactory(14)
        @JvmField val zzpcZztFlag = ServiceFactory(15)
        @JvmField val zzqmZzeFlag = ServiceFactory(16)
        @JvmField val zzpcZzqFlag = ServiceFactory(17)
        @JvmField val zzpcZzpFlag = ServiceFactory(18)
        @JvmField val zzpcZzawFlag = ServiceFactory(19)
        @JvmField val zzpcZzXFlag = ServiceFactory(20)
        @JvmField val zzpuZzcFlag = ServiceFactory(21)
        @JvmField val zzrqZzaFlag = ServiceFactory(22)
        @JvmField val zzqpZzgFlag = ServiceFactory(23)
        @JvmField val zzqpZzfFlag = ServiceFactory(24)
        @JvmField val zzpcZzanFlag = ServiceFactory(25)
    }
}
