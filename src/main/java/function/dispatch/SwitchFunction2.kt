/*
 * Maps an integer opcode to one two-argument operation, so a single BinaryFunction class can stand
 * in for many different calls. Each branch casts both arguments to the types it expects, so a
 * mismatched argument throws ClassCastException. Opcodes 11 to 20 serve as step functions for
 * folding over context elements, taking the accumulator first and the element second.
 */
package function.dispatch

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.inmobi.media.Bc
import com.inmobi.media.gi
import com.inmobi.unification.sdk.model.initialization.TimeoutConfigurations
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoSamplesKt
import com.moloco.sdk.publisher.NativeAd
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.m_2
import contexts.ContextElement
import contexts.ExecutionContext
import contexts.InterceptorKey
import functions.BinaryFunction
import io.ktor.client.plugins.e0_2
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.v1_2
import kotlinx.coroutines.x_2
import org.json.JSONObject
import serializers.SerializerWrappers
import serialmodules.ModuleDefaults
import strings.TextHolder
import threadstate.ThreadContextSnapshot
import typeargs.TypeArgumentLambda

/**
 * Any opcode outside 0 to 21, including a negative one, falls through to the final branch.
 */
class SwitchFunction2(val opcode: Int) : BinaryFunction {
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        return when (opcode) {
    0 -> {
        val self = arg1 as CharSequence
        val index = arg2 as Int
        // An index outside 0 until length throws.
        self[index]
    }
    1 -> {
        val self = arg1 as TextHolder
        val index = arg2 as Int
        self.value[index]
    }
    2 -> {
        val self = arg1 as KClass<*>
        val types = arg2 as List<*>
        val serializers = com.bumptech.glide.d_2.l(ModuleDefaults.DEFAULT, types, true)
        com.bumptech.glide.d_2.h(
            self,
            serializers,
            TypeArgumentLambda(types, 0)
        )
    }
    // Same as opcode 2 apart from the second TypeArgumentLambda argument; a non-null result is
    // wrapped, and null passes through.
    3 -> {
        val self = arg1 as KClass<*>
        val types = arg2 as List<*>
        val serializers = com.bumptech.glide.d_2.l(ModuleDefaults.DEFAULT, types, true)
        com.bumptech.glide.d_2.h(
            self,
            serializers,
            TypeArgumentLambda(types, 1)
        )?.let { SerializerWrappers.wrap(it) }
    }
    4 -> TimeoutConfigurations.a(arg1 as JSONObject, arg2 as Int)
    5 -> MolocoSamplesKt.h(arg1 as RewardedInterstitialAd, arg2 as MolocoAdError.AdCreateError)
    6 -> MolocoSamplesKt.e(arg1 as NativeAd, arg2 as MolocoAdError.AdCreateError)
    7 -> MolocoSamplesKt.c(arg1 as InterstitialAd, arg2 as MolocoAdError.AdCreateError)
    8 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.b_2.a(arg1 as e0_2, arg2 as Int)
    9 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.d_2.a(arg1 as e0_2, arg2 as Int)
    10 -> m_2.a(arg1 as PackageManager, arg2 as Intent)
    11 -> {
        val self = arg1 as Boolean
        val element = arg2 as ContextElement
        // Returns the Boolean unchanged, but the element is still cast, so a non-ContextElement
        // throws.
        self
    }
    12 -> {
        (arg1 as ExecutionContext).plus(arg2 as ContextElement)
    }
    13 -> {
        (arg1 as ExecutionContext).plus(arg2 as ContextElement)
    }
    14 -> {
        arg1 == arg2
    }
    15 -> {
        val count = arg1 as Int
        val element = arg2 as ContextElement
        // Counts elements: folding three elements from 0 yields 3.
        count + 1
    }
    16 -> {
        val previous = arg1
        val element = arg2 as ContextElement

        if (element is v1_2) {
            val count = previous as? Int ?: 1
            // A count of 0 returns the element itself; otherwise the count grows by 1, starting
            // from 1 when previous is not an Int, so 2 gives 3 and a non-Int gives 2.
            if (count == 0) element else count + 1
        } else {
            previous
        }
    }
    17 -> {
        val previous = arg1 as v1_2?
        val element = arg2 as ContextElement

        // Once previous is non-null it is returned unchanged, so folding keeps the first matching
        // element.
        previous ?: run {
            if (element is v1_2) element else null
        }
    }
    18 -> {
        val result = arg1 as ThreadContextSnapshot
        val element = arg2 as ContextElement

        // Record the element's value and the element itself at the next free slot
        if (element is v1_2) {
            val context = result.context
            val value = element.q()
            val index = result.index
            // The values and elements arrays must have room at index, or the write throws;
            // non-matching elements use no slot.
            result.values[index] = value
            result.index = index + 1
            result.elements[index] = element
        }

        result
    }
    19 -> {
        val acc = arg1 as String
        val elem = arg2 as ContextElement

        // Folding A then B from "" gives "A, B", with no leading separator.
        if (acc.isEmpty()) {
            elem.toString()
        } else {
            "$acc, $elem"
        }
    }
    20 -> {
        val left = arg1 as ExecutionContext
        val element = arg2 as ContextElement

        // Adds the element while keeping the interceptor as the outermost entry
        var result: ExecutionContext = element
        // Removing the element's key first makes a new element replace one with the same key
        // instead of appearing twice.
        val removed = left.minusKey(element.key)

        if (removed !== EmptyCoroutineContext) {
            val interceptor = removed.get(InterceptorKey.INSTANCE) as x_2?

            if (interceptor == null)
                result = CombinedContext(removed, element)
            else {
                // With left [A, I] and new element B, rest is [A] and the result is ((A, B), I);
                // with left [I] alone it is (B, I).
                val rest = removed.minusKey(InterceptorKey.INSTANCE)

                if (rest === EmptyCoroutineContext)
                    result = CombinedContext(element, interceptor)
                else
                    result = CombinedContext(CombinedContext(rest, element), interceptor)
            }
        }

        result
    }
    21 -> Bc.a(arg1 as Bundle, arg2 as String)
    else -> gi.a(arg1 as String, arg2 as Map<*, *>)
}
    }
}
