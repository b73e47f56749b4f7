/*
 * Turns a subscription purchases query into a restore result: the first purchased item with a
 * recognized product rewrites the purchase flags in "subs", and a toast says whether anything was
 * found.
 */
package com.norrania.gemmy.ui.more

import android.content.Context
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.norrania.gemmy.R
import subscriptions.SubscriptionProducts

/**
 * The More screen's "restore purchases" answer (mode 2: subscriptions): an owned subscription of
 * this app sets the purchase flags again; either way the user is told what was found.
 */
class PurchaseQueryCallback(
    val fragment: MoreFragment,
    val mode: Int
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        // A detached fragment gets neither a toast nor a flag change.
        if (!fragment.isAdded) return
        // A non-OK response code discards any match, so it reads as nothing found.
        val owned = purchases.firstOrNull {
            it.purchaseState == Purchase.PurchaseState.PURCHASED && SubscriptionProducts.isValidProduct(it.products)
        }.takeIf { billingResult.responseCode == BillingClient.BillingResponseCode.OK }
        if (owned != null) {
            // isMax is written on every restore, so restoring a non-Max plan sets it to false.
            fragment.requireContext().getSharedPreferences("subs", Context.MODE_PRIVATE).edit()
                .putBoolean("isBought", true)
                .putBoolean("isMax", SubscriptionProducts.isMaxProduct(owned.products))
                .apply()
        }
        val message = if (owned != null) R.string.more_restore_found else R.string.more_restore_none
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
