/*
 * Runs under WorkManager to check the owned subscriptions. doWork builds a billing client and
 * connects it. After a successful setup, it queries subscription purchases and hands the result to
 * a CallbackAdapter that receives this worker and the context; after a failed setup, it ends the
 * connection. doWork returns success at once, while the connection and the query finish on their
 * own callbacks. syncSubscription writes one account's plan into the web_subscriptions node.
 */
package com.norrania.gemmy

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryPurchasesParams
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.exoplayer2.analytics.CallbackAdapter
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.norrania.gemmy.services.SubscriptionService

/**
 * Background subscription check: asks Play for the owned subscriptions; CallbackAdapter turns the
 * answer into the isBought / isMax flags, checks a web subscription when nothing was bought, syncs
 * the plan to the web and closes [billingClient].
 */
class SubscriptionCheckWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Public, so the callback that receives this worker can reach the client; doWork assigns it
     * before the connection starts.
     */
    lateinit var billingClient: BillingClient

    override fun doWork(): Result {
        val context = applicationContext
        billingClient = BillingClient.newBuilder(context)
            .setListener { _, _ -> }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup leads to a query; every other response code ends the connection
                // here.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        CallbackAdapter(this@SubscriptionCheckWorker, context, 0)
                    )
                } else {
                    billingClient.endConnection()
                }
            }

            // A dropped connection is not retried by this worker.
            override fun onBillingServiceDisconnected() {}
        })
        return Result.success()
    }

    /** Writes the account's subscription (plan, status and period) to its web record. */
    fun syncSubscription(context: Context, email: String, planId: String?, status: String, start: String?, end: String?) {
        // The child key comes from SubscriptionService.emailKey, not the raw address.
        // updateChildren changes only the listed fields, and a null planId, start or end removes
        // that field. updatedAt takes the server's clock rather than the device's.
        FirebaseDatabase.getInstance().getReference("web_subscriptions").child(SubscriptionService.emailKey(email))
            .updateChildren(
                mapOf(
                    "planId" to planId,
                    "status" to status,
                    "startDate" to start,
                    "endDate" to end,
                    "platform" to "android",
                    "updatedAt" to ServerValue.TIMESTAMP
                )
            )
    }
}
