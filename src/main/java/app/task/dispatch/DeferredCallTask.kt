/*
 * Wraps many unrelated one-shot calls in a single Runnable that carries three untyped argument
 * slots and an integer opcode. When run() executes, it switches on the opcode, casts the slots to
 * the types that branch expects and makes one call. Every secondary constructor reorders its
 * parameters into target, firstArg, secondArg and thirdArg and fixes an opcode, except one that
 * takes the opcode from its caller, so each value has to land in the slot its branch casts. The
 * branches cover camera surface setup, image capture, WorkManager rescheduling, media event
 * dispatch, several SDK helper calls, chat error reporting, reflective billing queries,
 * click-event prediction and printing. Branches share no state, and any opcode without its own
 * branch falls through to printing.
 */
package app.task.dispatch

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.camera.core.DynamicRange
import androidx.camera.core.ImageCapture
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import billing.BillingClientWrapper
import billing.ListenerInvocationHandler
import billing.ParamsBillingClientWrapper
import billing.ReflectionUtils
import com.amazon.aps.shared.util.APSNetworkManager
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.f2_2
import com.applovin.impl.g1_2
import com.applovin.impl.g2_2
import com.applovin.impl.i
import com.applovin.impl.j
import com.applovin.impl.m0_2
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.p2_2
import com.applovin.impl.s1_2
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.sdk.d_2
import com.applovin.impl.sdk.l_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.v2_2
import com.applovin.sdk.AppLovinAd
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.w_2
import com.facebook.m_2
import com.google.android.ump.FormError
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.norrania.gemmy.R
import com.norrania.gemmy.data.ChatModel
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.chat.SavedChatFragment
import com.norrania.gemmy.ui.history.HistoryChatFragment
import com.norrania.gemmy.utility.ErrorMessageHelper
import com.verve.atom.sdk.database.DatabaseManager
import com.verve.atom.sdk.utils.fi.AtomConsumer
import java.io.File
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import model.ModelRunner
import org.json.JSONObject
import prediction.ClickPredictionListener
import prediction.PredictionFeatures
import prediction.PredictionHistory
import safety.CrashShield
import strings.StringUtils

/**
 * Runnable that performs one of several deferred calls, chosen by [opcode],
 * on the captured [target] and arguments.
 */
class DeferredCallTask(
    @JvmField val target: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?,
    @JvmField val opcode: Int,
) : Runnable {

    /**
     * Fixes opcode 2 and fills secondArg with Collections.EMPTY_MAP, and branch 2 reads only
     * target, firstArg and thirdArg, so the completer has to go in thirdArg.
     */
    constructor(
        processor: DefaultSurfaceProcessor?,
        range: DynamicRange?,
        completer: CallbackToFutureAdapter.Completer<*>?,
    ) : this(processor, range, Collections.EMPTY_MAP, completer, 2)

    /**
     * Takes the opcode from its caller, so the string has to suit a branch that casts secondArg to
     * String, such as 0, 6, 9, 10, 12, 15, 16, 24 or 27; the other three parameters go to their
     * same-named slots.
     */
    constructor(
        opcode: Int,
        secondArg: String?,
        target: Any?,
        firstArg: Any?,
        thirdArg: Any?,
    ) : this(target, firstArg, secondArg, thirdArg, opcode)

    /**
     * Mirrors the opcode 2 constructor for the dual-camera processor, fixing opcode 3.
     */
    constructor(
        processor: DualSurfaceProcessor?,
        range: DynamicRange?,
        completer: CallbackToFutureAdapter.Completer<*>?,
    ) : this(processor, range, Collections.EMPTY_MAP, completer, 3)

    /**
     * Stores context as target and the ad implementation as firstArg, because branch 11 passes
     * firstArg, secondArg, target and thirdArg in that order.
     */
    constructor(
        adImpl: MaxFullscreenAdImpl?,
        activity: Activity?,
        context: Context?,
        ad: i?,
    ) : this(context, adImpl, activity, ad, 11)

    /**
     * Builds opcode 18 with sdk in target, imageView in firstArg, url in secondArg and uri in
     * thirdArg, because branch 18 passes secondArg first.
     */
    constructor(
        url: String?,
        sdk: l_2?,
        imageView: ImageView?,
        uri: Uri?,
    ) : this(sdk, imageView, url, uri, 18)

    /**
     * Builds opcode 27 with listener in target, activityName in firstArg, eventName in secondArg
     * and parameters in thirdArg, which is the order branch 27 casts them in.
     */
    constructor(
        parameters: JSONObject?,
        eventName: String?,
        listener: ClickPredictionListener?,
        activityName: String?,
    ) : this(listener, activityName, eventName, parameters, 27)

    /**
     * Every cast below is unchecked against the opcode, so a slot that is null or holds the wrong
     * type throws from run() before the branch makes its call.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val context = target as Context
                InMobiSdk.a(
                    context,
                    firstArg as SdkInitializationListener,
                    secondArg as String,
                    thirdArg as JSONObject,
                )
            }

            1 -> {
                val target = target as ImageCapture
                // The executor in secondArg decides which thread runs the OnImageSavedCallback
                // that thirdArg supplies.
                target.takePicture(
                    firstArg as ImageCapture.OutputFileOptions,
                    secondArg as Executor,
                    thirdArg as ImageCapture.OnImageSavedCallback,
                )
            }

            2 -> {
                val processor = target as DefaultSurfaceProcessor
                val dynamicRange = firstArg as DynamicRange
                val shaderOverrides = Collections.emptyMap<Any?, Any?>()
                val completer = thirdArg as CallbackToFutureAdapter.Completer<Void?>
                // A RuntimeException from the processor is passed into the completer, so the
                // future built with CallbackToFutureAdapter fails instead of the exception leaving
                // run(); on success it completes with null.
                try {
                    processor.a.e(dynamicRange)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            3 -> {
                val processor = target as DualSurfaceProcessor
                val dynamicRange = firstArg as DynamicRange
                val shaderOverrides = Collections.emptyMap<Any?, Any?>()
                val completer = thirdArg as CallbackToFutureAdapter.Completer<Void?>
                // Uses the same completion rule as branch 2, applied to the dual-surface
                // processor.
                try {
                    processor.a.e(dynamicRange)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            4 -> {
                MediaSourceEventListener.EventDispatcher.b(
                    target as MediaSourceEventListener.EventDispatcher,
                    firstArg as MediaSourceEventListener,
                    secondArg as MediaSource.MediaPeriodId,
                    thirdArg as MediaLoadData,
                )
            }

            5 -> {
                val target = target as List<Scheduler>
                val generationalId = firstArg as WorkGenerationalId
                val configuration = secondArg as Configuration
                val workDatabase = thirdArg as WorkDatabase
                // Cancels the spec on every scheduler in the list before Schedulers.schedule runs
                // against that same list and the database, so the schedule step starts from
                // schedulers that no longer hold that id.
                val iterator = target.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    // cancel receives only workSpecId, so the generation number in firstArg plays
                    // no part in which work is cancelled.
                    element.cancel(generationalId.workSpecId)
                }
                Schedulers.schedule(configuration, workDatabase, target)
            }

            6 -> {
                // Passes secondArg before firstArg, and both slots are Strings, so swapping them
                // at construction would get past the casts unnoticed.
                APSNetworkManager.a(
                    target as APSNetworkManager,
                    secondArg as String,
                    firstArg as String,
                    thirdArg as String,
                )
            }

            7 -> {
                g1_2.c(
                    target as g1_2,
                    firstArg as AppLovinNativeAdImpl,
                    secondArg as Activity,
                    thirdArg as Uri,
                )
            }

            8 -> {
                g1_2.d(
                    target as g1_2,
                    firstArg as com.applovin.impl.adview.a_2,
                    secondArg as Activity,
                    thirdArg as Uri,
                )
            }

            9 -> {
                // Again passes secondArg ahead of firstArg.
                g2_2.a(
                    target as g2_2,
                    secondArg as String,
                    firstArg as f2_2,
                    thirdArg as JSONObject,
                )
            }

            10 -> {
                j.a(
                    target as j,
                    firstArg as j.b_2,
                    secondArg as String,
                    thirdArg as String,
                )
            }

            11 -> {
                // The argument order here matches what the four-argument constructor stores, with
                // the ad implementation coming from firstArg and the Context from target.
                MaxFullscreenAdImpl.r(
                    firstArg as MaxFullscreenAdImpl,
                    secondArg as Activity,
                    target as Context,
                    thirdArg as i,
                )
            }

            12 -> {
                // Both String slots go in the order secondArg then firstArg, and the casts would
                // not catch a swap.
                MaxFullscreenAdImpl.m(
                    target as MaxFullscreenAdImpl,
                    secondArg as String,
                    firstArg as String,
                    thirdArg as Activity,
                )
            }

            13 -> {
                // Passes the slots in the order secondArg, thirdArg, firstArg.
                p2_2.d(
                    target as p2_2,
                    secondArg as Activity,
                    thirdArg as AppLovinFullscreenAdViewObserver,
                    firstArg as ViewGroup,
                )
            }

            14 -> {
                // Passes the slots in the order secondArg, thirdArg, target, firstArg.
                com.applovin.impl.privacy.cmp.a_2.f(
                    secondArg as m0_2,
                    thirdArg as com.applovin.impl.privacy.cmp.a_2.a_3,
                    target as com.applovin.impl.privacy.cmp.a_2,
                    firstArg as FormError,
                )
            }

            15 -> {
                // Both String slots go in the order secondArg then firstArg.
                s1_2.e(
                    target as s1_2,
                    secondArg as String,
                    firstArg as String,
                    thirdArg as Throwable,
                )
            }

            16 -> {
                // firstArg and thirdArg are both cast only to Map, so their key and value types
                // are not checked here.
                EventServiceImpl.b(
                    target as EventServiceImpl,
                    secondArg as String,
                    firstArg as Map<*, *>,
                    thirdArg as Map<*, *>,
                )
            }

            17 -> {
                d_2.b(
                    target as d_2,
                    firstArg as File,
                    secondArg as d_2.c_2,
                    thirdArg as d_2.a_2,
                )
            }

            18 -> {
                ImageViewUtils.c(
                    secondArg as String,
                    target as l_2,
                    firstArg as ImageView,
                    thirdArg as Uri,
                )
            }

            19 -> {
                v2_2.y(
                    target as AppLovinAdViewEventListener,
                    firstArg as AppLovinAd,
                    secondArg as AppLovinAdView,
                    thirdArg as AppLovinAdViewDisplayErrorCode,
                )
            }

            20 -> {
                // Same call shape as branch 4, written with fully qualified ExoPlayer 2 types
                // because the media3 types imported above share the same simple names.
                com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher.d(
                    target as com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher,
                    firstArg as com.google.android.exoplayer2.source.MediaSourceEventListener,
                    secondArg as com.google.android.exoplayer2.source.MediaSource.MediaPeriodId,
                    thirdArg as com.google.android.exoplayer2.source.MediaLoadData,
                )
            }

            21 -> {
                val target = target as ChatFragment
                val firstArg = firstArg as Exception
                val secondArg = secondArg as MutableList<Messages>
                val thirdArg = thirdArg as RecyclerView
                // Gives back one credit first, then turns the exception into text for the
                // text-chat context; requireContext throws if the fragment is no longer attached,
                // and in that case the credit has already been added.
                target.creditManager.addCredit(1)
                val userMessage = ErrorMessageHelper.getMessage(target.requireContext(), firstArg, ErrorMessageHelper.ErrorContext.TEXT_CHAT)
                // Appends the error as a new message in the chat given by the view model, with a
                // random long as its id.
                secondArg.add(Messages(
                    java.util.Random().nextLong(),
                    target.viewModel.chatId, userMessage, null, null, null, false, false, false
                ))
                // If the RecyclerView has no adapter the list still grows but nothing redraws.
                thirdArg.adapter?.notifyDataSetChanged()
            }

            22 -> {
                val target = target as SavedChatFragment
                val firstArg = firstArg as Throwable
                val secondArg = secondArg as ArrayList<Messages>
                val thirdArg = thirdArg as RecyclerView
                // Same flow as branch 21, but for a saved chat: it accepts any Throwable and takes
                // the chat id from target.chat.
                target.creditManager.addCredit(1)
                val userMessage = ErrorMessageHelper.getMessage(target.requireContext(), firstArg, ErrorMessageHelper.ErrorContext.TEXT_CHAT)
                secondArg.add(Messages(
                    java.util.Random().nextLong(),
                    target.chat.id, userMessage, null, null, null, false, false, false
                ))
                thirdArg.adapter?.notifyDataSetChanged()
            }

            23 -> {
                val target = target as SavedChatFragment
                val firstArg = firstArg as Exception
                val secondArg = secondArg as ArrayList<Messages>
                val thirdArg = thirdArg as RecyclerView

                // Identical to branch 22 except that firstArg has to be an Exception.
                target.creditManager.addCredit(1)
                val userMessage = ErrorMessageHelper.getMessage(target.requireContext(), firstArg, ErrorMessageHelper.ErrorContext.TEXT_CHAT)
                secondArg.add(Messages(
                    java.util.Random().nextLong(),
                    target.chat.id, userMessage, null, null, null, false, false, false
                ))
                thirdArg.adapter?.notifyDataSetChanged()

            }

            24 -> {
                // Passes secondArg before firstArg.
                DatabaseManager.q(
                    target as DatabaseManager,
                    secondArg as String,
                    firstArg as List<*>,
                    thirdArg as AtomConsumer<*>,
                )
            }

            25 -> {
                val target = target as BillingClientWrapper
                val onComplete = firstArg as Runnable
                val holder = secondArg as InAppPurchaseUtils.IAPProductType
                val products = thirdArg as ArrayList<*>
                // Returns without querying once CrashShield lists BillingClientWrapper among its
                // crashing objects.
                if (CrashShield.crashingObjects.contains(BillingClientWrapper::class.java)) return
                try {
                    val interfaces = arrayOfNulls<Class<*>>(1)
                    interfaces[0] = target.listenerInterface
                    // Builds a dynamic proxy for the listener interface so that the reflectively
                    // loaded billing client can call back into ListenerInvocationHandler, which
                    // receives onComplete and the value 0; if listenerInterface is null, the !!
                    // throws into the catch below.
                    val proxy = Proxy.newProxyInstance(
                        interfaces[0]!!.classLoader, interfaces, ListenerInvocationHandler(target, onComplete, 0)
                    )
                    // The created params and the proxy are spread as the two trailing arguments to
                    // ReflectionUtils.invokeMethod, which also receives queryMethod,
                    // billingClientClass and getBillingClient().
                    val queryArgs = arrayOf<Any?>(target.paramsFactory.create(holder, products), proxy)
                    val billingClientClass = target.billingClientClass
                    ReflectionUtils.invokeMethod(
                        target.queryMethod, billingClientClass, target.getBillingClient(), *queryArgs
                    )
                } catch (throwable: Throwable) {
                    // Any Throwable in this query, including a reflection failure, goes to
                    // CrashShield along with the wrapper class.
                    CrashShield.handleThrowable(throwable, BillingClientWrapper::class.java)
                }
            }

            26 -> {
                val target = target as ParamsBillingClientWrapper
                val onComplete = firstArg as Runnable
                val holder = secondArg as InAppPurchaseUtils.IAPProductType
                val products = thirdArg as ArrayList<*>
                // Uses the same CrashShield gate as branch 25, keyed on
                // ParamsBillingClientWrapper.
                if (CrashShield.crashingObjects.contains(ParamsBillingClientWrapper::class.java)) return
                try {
                    val interfaces = arrayOfNulls<Class<*>>(1)
                    interfaces[0] = target.listenerInterface
                    // Unlike branch 25, the handler receives onComplete wrapped in a one-element
                    // array and the value 1.
                    val proxy = Proxy.newProxyInstance(
                        interfaces[0]!!.classLoader, interfaces,
                        ListenerInvocationHandler(target, arrayOf<Any?>(onComplete), 1),
                    )
                    val purchaseInfoObj = target.createQueryParams(holder, products)
                    // If createQueryParams returns null, the query is skipped and this path never
                    // passes onComplete to the billing client.
                    if (purchaseInfoObj != null) {
                        val billingClientClass = target.billingClientClass
                        ReflectionUtils.invokeMethod(
                            target.queryMethod, billingClientClass, target.getBillingClient(), purchaseInfoObj, proxy
                        )
                    }
                } catch (throwable: Throwable) {
                    CrashShield.handleThrowable(throwable, ParamsBillingClientWrapper::class.java)
                }
            }

            27 -> {
                val target = target as ClickPredictionListener
                val activityName = firstArg as String
                val eventName = secondArg as String
                val parameters = thirdArg as JSONObject
                // Returns without predicting once CrashShield lists ClickPredictionListener.
                if (CrashShield.crashingObjects.contains(ClickPredictionListener::class.java)) {
                    return
                }
                try {
                    try {
                        // The language string is lowercased with the default locale and then feeds
                        // both the dense and the text feature extraction.
                        val language = w_2
                            .u(
                                m_2
                                    .a()
                            ).lowercase(Locale.getDefault())
                        val modelInput = PredictionFeatures.getDenseFeatures(language, parameters)
                        // The text feature combines the event name with the listener's viewText.
                        val normlizedText: String? = PredictionFeatures.getTextFeature(eventName, target.viewText, language)
                        // Prediction runs only when dense features exist, and the text feature may
                        // be null.
                        if (modelInput != null) {
                            val prediction =
                                ModelRunner.predict(
                                    ModelManager.Task.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(modelInput),
                                    arrayOf(normlizedText),
                                )
                            if (prediction != null) {
                                // Only the first label is used: it is recorded under the activity
                                // name, and any label other than "other" goes on to
                                // processPrediction with the same dense input.
                                val eventPrediction: String = prediction[0]
                                PredictionHistory.add(activityName, eventPrediction)
                                if (eventPrediction != "other") {
                                    PredictionFeatures.processPrediction(eventPrediction, eventName, modelInput)
                                }
                            }
                        }
                    } catch (exception: Exception) {
                    }
                } catch (throwable: Throwable) {
                    // The inner catch ends the branch on any Exception without reporting it, so
                    // only Throwables that are not Exceptions reach CrashShield.
                    CrashShield.handleThrowable(throwable, ClickPredictionListener::class.java)
                }
            }

            else -> {
                // Every opcode outside 0 to 27 ends up here, not just one reserved value.
                val context = target as Context
                val chat = firstArg as ChatModel
                val webView = secondArg as WebView
                val historyFragment = thirdArg as HistoryChatFragment
                // Printing needs a Context that can supply PRINT_SERVICE; the cast throws if
                // getSystemService returns null.
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                var jobName = chat.title
                // A blank title falls back to the app name plus " Conversation", so with an app
                // name of "X" the job is named "X Conversation".
                if (StringUtils.isBlank(jobName))
                    jobName = "${historyFragment.getString(R.string.app_name)} Conversation"
                // WebView methods have to be called on the thread that created the view, so this
                // branch has to run on the UI thread.
                val printAdapter: PrintDocumentAdapter =
                    webView.createPrintDocumentAdapter(jobName)
                // Starts the print job with default PrintAttributes, and the same jobName is used
                // for both the job and the document adapter.
                printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())

            }
        }
    }
}
