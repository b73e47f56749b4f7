/*
 * Runs one of many unrelated one-argument actions, picked by an integer code fixed when the object
 * is built, so a single class can serve as the callback for serialization, LiveData, Navigation,
 * Room, WorkManager, screen fragments and ad rendering. Each call to invoke casts the stored
 * target and the incoming argument to the types its branch needs, then either performs a side
 * effect and returns Unit or returns a computed value. Branches share no state beyond the target.
 * A mismatched code, target and argument only fails as a ClassCastException when invoke runs.
 */
package app.dispatch

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.camera.core.impl.utils.MappingRedirectableLiveData
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.lifecycle.MediatorLiveData
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.room.DatabaseConfiguration
import androidx.room.RoomConnectionManager
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.WorkDatabase

import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.data.EditShortcuts
import com.norrania.gemmy.data.ImageStyle
import com.norrania.gemmy.ui.image.ExploreImageFragment
import com.norrania.gemmy.ui.image.ImageChatFragment
import com.norrania.gemmy.ui.image.ImageFragment
import com.norrania.gemmy.ui.image.ShortcutDetailBottomSheetFragment
import com.norrania.gemmy.ui.more.MoreFragment
import com.renlarix.sdk.RenlaRixImpl
import com.renlarix.sdk.exception.Either
import com.moloco.sdk.internal.publisher.m_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.A
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.y_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.z_2

import serializers.StringSerializers
import serializers.AnnotatedObjectSerializer
import ee.r1_2

import java.util.Objects
import java.util.UUID

import kotlinx.serialization.descriptors.SerialDescriptor

import org.json.JSONObject

import functions.Consumer2
import com.norrania.gemmy.ui.more.DialogClickListener
import com.norrania.gemmy.services.PurchaseStatus
import descriptors.EncoderBuilder
import descriptors.ElementOptionalPolicy
import factories.SerialDescriptorFactory

/**
 * Shared callback whose behaviour is selected by [invokeType]; [target] is the
 * object each branch works on.
 */
class ActionDispatcher(
    val target: Any?,
    val invokeType: Int,
) : Consumer2 {

    // The fragment is not kept; only the style list callback is.
    constructor(fragment: ImageChatFragment, callback: (Any?) -> Any?) : this(callback, 11)

    /**
     * The return type depends on the branch: Unit for side effects, a Boolean for code 4, the open
     * helper for 6, a WorkInfo or null for 7, a String for 28, and the forwarded call's own result
     * for 3 and 16 through 26. Any code not listed, including a negative one, falls to the else
     * branch.
     */
    override fun invoke(p0: Any?): Any? {
        return when (invokeType) {
            0 -> run {
                // Branch 0 describes a two-element record: "type" as a plain string, then "value"
                // as a polymorphic element whose serial name holds the base class name, e.g. base
                // class Shape gives "kotlinx.serialization.Polymorphic<Shape>".
                val serializer = target as PolymorphicTypeSerializer
                val builder = p0 as EncoderBuilder
                EncoderBuilder.addElement(builder, "type", StringSerializers.descriptor)
                // The "value" element gets an empty array of child descriptors.
                EncoderBuilder.addElement(builder, "value", SerialDescriptorFactory.buildDescriptor("kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">", ElementOptionalPolicy.DEFAULT, arrayOf<SerialDescriptor>()))
                // Annotations are copied only after both elements have been added.
                builder.annotations = serializer.annotations
                Unit
            }
            // Branch 1 passes p0 through the live data's n mapping before storing it, while branch
            // 2 stores p0 unchanged; setValue on LiveData must run on the main thread.
            1 -> { val liveData = target as MappingRedirectableLiveData<Any?>; liveData.setValue(liveData.n.apply_2(p0)); Unit }
            2 -> { val liveData = target as MediatorLiveData<Any?>; liveData.setValue(p0); Unit }
            // Hands the navigator and back-stack entry to a package-level function and returns
            // that function's result.
            3 -> { val navigator = target as FragmentNavigator; val entry = p0 as NavBackStackEntry; androidx.navigation.fragment.e_2(navigator, entry) }
            // Returns true when the key is absent, e.g. a bundle holding only "a" checked with key
            // "b" gives true.
            4 -> { val bundle = target as Bundle; val key = p0 as String; !bundle.containsKey(key) }
            // Keeps the database handed in on the manager's g field, replacing any earlier value.
            5 -> { val manager = target as RoomConnectionManager; val db = p0 as SupportSQLiteDatabase; manager.g = db; Unit }
            6 -> { val database = target as RoomDatabase; val config = p0 as DatabaseConfiguration; database.createOpenHelper(config) }
            // The UUID is looked up by its string form; when no row matches, the safe call makes
            // the branch return null instead of a WorkInfo.
            7 -> { val workSpecId = target as UUID; val database = p0 as WorkDatabase; val workSpecDao = database.workSpecDao(); val workSpec = workSpecDao.getWorkStatusPojoForId(workSpecId.toString()); workSpec?.toWorkInfo() }
            // p0 is ignored; the branch only raises flag k on the cache.
            8 -> { val cache = target as coil.disk.f_2; cache.k = true; Unit }
            // Back press: return to home, show the exit paywall once, otherwise close the app.
            9 -> { val activity = target as MainActivity
                val navHostFragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)
                // When the nav host fragment is not found, the controller is null and the rest of
                // the back handling is skipped, so the press does nothing.
                val navController = if (navHostFragment != null) NavHostFragment.findNavController(navHostFragment) else null
                val prefs = activity.getSharedPreferences("subs", Context.MODE_PRIVATE)
                val isSubscribed = PurchaseStatus.isPremium(activity)

                if (navController != null) {
                    val currentDestId = navController.currentDestination?.id
                    // Any screen other than home, including an unknown destination, goes home
                    // first, so leaving from elsewhere takes two back presses.
                    if (currentDestId == null || currentDestId != R.id.navigation_home) {
                        RemoteConfigLoader.navigateTo(navController, R.id.navigation_home, null)
                    } else {
                        // The app closes at once for premium users, when the paywall was already
                        // shown in this activity, or when remote config suppresses it.
                        if (isSubscribed || activity.exitPaywallShown || RemoteConfigLoader.paywallSuppressed) {
                            activity.finish()
                        } else {
                            val mCause = RemoteConfigLoader.getPaywallVariant(activity)
                            var creditFragId = R.id.creditFrag1
                            // Variants p1, p2, p3 and p5 each pick their own fragment; any other
                            // value, e.g. "p4", keeps creditFrag1.
                            when (mCause) {
                                "p1" -> creditFragId = R.id.creditFrag1
                                "p2" -> creditFragId = R.id.creditFrag2
                                "p3" -> creditFragId = R.id.creditFrag3
                                "p5" -> creditFragId = R.id.creditFrag5
                            }
                            // The count is written as 1 each time, not increased.
                            prefs.edit().putInt("exitPaywallCount", 1).apply()
                            // The flag is set before navigating. The next back press on the
                            // paywall returns home, and the one after that finishes the activity.
                            activity.exitPaywallShown = true
                            RemoteConfigLoader.navigateTo(navController, creditFragId, null)
                        }
                    }
                }
                Unit
            }
            // Branch 10 opens the shortcut detail sheet, passing the shortcut as a parcelable
            // under "shortcut_object" and showing it through the parent fragment manager.
            10 -> { val fragment = target as ExploreImageFragment; val shortcut = p0 as EditShortcuts; val bundle = Bundle()
                bundle.putParcelable("shortcut_object", shortcut)
                val sheet = ShortcutDetailBottomSheetFragment()
                sheet.arguments = bundle
                sheet.show(fragment.parentFragmentManager, "ShortcutDetailBottomSheet")
                Unit }
            // Branch 11 is reached through the secondary constructor, which stores the callback as
            // target. The bytes are decoded as text before parsing.
            11 -> { val callback = target as (Any?) -> Any?; val jsonBytes = p0 as ByteArray; val jsonContent = String(Objects.requireNonNull(jsonBytes), Charsets.UTF_8)
                // Malformed text makes JSONObject throw, and a missing or non-array "image_styles"
                // makes getJSONArray throw, so the callback is not reached.
                val json = JSONObject(jsonContent)
                val stylesArray = json.getJSONArray("image_styles")
                val imageStyles = ArrayList<ImageStyle>()
                // An empty array gives the callback an empty list.
                for (i in 0 until stylesArray.length()) {
                    val styleObj = stylesArray.getJSONObject(i)
                    // getString throws when a field is missing, so one incomplete entry stops the
                    // whole parse before the callback runs.
                    val imageStyle = ImageStyle(
                        Objects.requireNonNull(styleObj.getString("style_title")),
                        Objects.requireNonNull(styleObj.getString("style_image")),
                        Objects.requireNonNull(styleObj.getString("style_prompt_extension"))
                    )
                    imageStyles.add(imageStyle)
                }
                // The callback runs once, on the calling thread, with all styles in array order.
                callback.invoke(imageStyles); Unit }
            // Branch 12 ignores p0 and only logs the label of the adapter's current selection.
            12 -> { val fragment = target as ImageChatFragment; val adapter = fragment.aspectRatioAdapter
                // selectedPosition must lie inside items, otherwise the index lookup throws.
                val selectedRatio = adapter.items[adapter.selectedPosition]
                Log.d("AspectRatio", "Selected: ${selectedRatio.label}"); Unit }
            // Works like branch 10 but opens the sheet from ImageFragment.
            13 -> { val fragment = target as ImageFragment; val shortcut = p0 as EditShortcuts; val bundle = Bundle()
                bundle.putParcelable("shortcut_object", shortcut)
                val sheet = ShortcutDetailBottomSheetFragment()
                sheet.arguments = bundle
                sheet.show(fragment.parentFragmentManager, "ShortcutDetailBottomSheet")
                Unit }
            14 -> { val fragment = target as ShortcutDetailBottomSheetFragment; val position = p0 as Int
                // Nothing happens while the carousel adapter is null.
                fragment.carouselAdapter?.let {
                    // Tapping the item that is already selected causes no redraw.
                    if (position != it.selectedPosition) {
                        // The old index is saved before it is overwritten so that both rows
                        // redraw, e.g. moving from 2 to 5 refreshes item 2 and then item 5.
                        val previousIndex = it.selectedPosition
                        it.selectedPosition = position
                        it.notifyItemChanged(previousIndex)
                        it.notifyItemChanged(it.selectedPosition)
                    }
                }
                Unit }
            // The isAdded check keeps requireContext from throwing when the fragment is detached.
            15 -> { val fragment = target as MoreFragment; if (fragment.isAdded) {
                    // Theme id 0 makes the builder use the context's default alert dialog theme.
                    val dialogBuilder = AlertDialog.Builder(fragment.requireContext(), 0).setTitle(fragment.getString(R.string.refund_success_title))
                    dialogBuilder.setMessage(fragment.getString(R.string.refund_success_message))
                    dialogBuilder.setPositiveButton(fragment.getString(R.string.got_it), DialogClickListener(1))
                    dialogBuilder.show()
                }; Unit }
            // Branches 16 through 26 each cast the target and argument and pass them to a static
            // function, returning its result unchanged.
            16 -> { RenlaRixImpl.a(target as RenlaRixImpl, p0 as Either) }
            17 -> { m_2.a(target as m_2, p0 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2) }
            18 -> { com.moloco.sdk.internal.publisher.nativead.ui.c_2.a(target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.h_2, p0 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a_2.a_3.c_2) }
            19 -> { A.a(target as ImageBitmap, p0 as DrawScope) }
            20 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2.a(target as Consumer2, p0 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.j) }
            21 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e_2.a(target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e_2, p0 as List<Any?>) }
            22 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.`c_2$a`.a(target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.c_2, p0 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2) }
            23 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.a_2.a(target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.h_2, p0 as DisposableEffectScope) }
            24 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h_2.a(target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.k, p0 as Boolean) }
            25 -> { y_2.a(target as y_2, p0 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d_2) }
            26 -> { z_2.a(target as z_2, p0 as String) }
            // Replaces the builder's annotations with the serializer's class annotations through
            // an unchecked list cast.
            27 -> { val serializer = target as AnnotatedObjectSerializer; val builder = p0 as EncoderBuilder; builder.annotations = serializer.classAnnotations as List<Annotation>; Unit }
            // Formats element i as "name: serialName", e.g. element "id" whose descriptor is named
            // "kotlin.Int" gives "id: kotlin.Int".
            28 -> { val descriptor = target as SerialDescriptor; val i = p0 as Int; descriptor.getElementName(i) + ": " + descriptor.getElementDescriptor(i).serialName }
            else -> { val serializer = target as r1_2; val builder = p0 as EncoderBuilder
                // Adds three elements named first, second and third, in that order, from the
                // descriptors of the serializer's a, b and c fields.
                EncoderBuilder.addElement(builder, "first", serializer.a.descriptor)
                EncoderBuilder.addElement(builder, "second", serializer.b.descriptor)
                EncoderBuilder.addElement(builder, "third", serializer.c.descriptor)
                Unit }
        }
    }
}
