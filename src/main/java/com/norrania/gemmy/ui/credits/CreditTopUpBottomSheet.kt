/*
 * Sells credit packs through Play Billing and grants them once they are bought. onViewCreated
 * shows each pack with a placeholder price, connects the billing client, queries the three product
 * ids, and on the UI thread caches each returned ProductDetails and fills in its real price. A tap
 * starts a purchase only once that product's details are cached. The client's purchase listener
 * sends each completed purchase to grant, which closes the sheet. The client lives from
 * onViewCreated until onDestroyView ends its connection.
 */
package com.norrania.gemmy.ui.credits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrania.gemmy.R
import com.norrania.gemmy.services.UsageService
import kotlinx.coroutines.launch

/**
 * Bottom sheet selling packs of image credits (one-time store products). A bought pack adds its
 * credits through UsageService, acknowledges the purchase and reports the count added to the
 * parent under [REQUEST_KEY] as "credits_added".
 */
class CreditTopUpBottomSheet : BottomSheetDialogFragment() {

    private lateinit var billingClient: BillingClient
    /**
     * Maps product id to store details and is filled by the details query. buy reads it, so until
     * the query returns, taps do nothing.
     */
    private val products = mutableMapOf<String, ProductDetails>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_credit_top_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The keys are whole PACKS triples, so later lookups first find the triple by its product
        // id.
        val packViews = PACKS.associateWith { view.findViewById<TextView>(it.second) }
        for ((pack, packView) in packViews) {
            packView.text = getString(R.string.top_up_pack, pack.third, getString(R.string.check_price))
            packView.setOnClickListener { buy(pack.first) }
        }
        view.findViewById<View>(R.id.topUpClose).setOnClickListener { dismiss() }

        // Purchases are handled only when the result is OK and the list is non-null; cancelled or
        // failed flows are dropped. Pending purchases must be enabled for one-time products before
        // build, and grant's state check skips any purchase that is still pending.
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener { result, purchases -> if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) purchases.forEach(::grant) }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // If setup fails, no prices load and products stays empty, so every pack keeps its
                // placeholder price and taps do nothing.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                val query = PACKS.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it.first).setProductType(BillingClient.ProductType.INAPP).build() }
                // The results are moved to the UI thread before the views are touched. When the
                // sheet has no activity, the safe call drops them.
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(query).build()) { _, result ->
                    activity?.runOnUiThread {
                        for (details in result.productDetailsList) {
                            products[details.productId] = details
                            // Details for an id outside PACKS are still cached but change no view.
                            val pack = PACKS.firstOrNull { it.first == details.productId } ?: continue
                            packViews[pack]?.text = getString(R.string.top_up_pack, pack.third, details.oneTimePurchaseOfferDetails?.formattedPrice)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun buy(productId: String) {
        // An unknown id, or one whose details have not loaded yet, returns silently.
        val details = products[productId] ?: return
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
    }

    private fun grant(purchase: Purchase) {
        // A pending purchase, or one that is already acknowledged, grants nothing here.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) return
        // A purchase can hold several products, and their credits add up; an id not in PACKS
        // counts as 0. For example, credits_10 plus credits_50 gives 60.
        val credits = purchase.products.sumOf { id -> PACKS.firstOrNull { it.first == id }?.third ?: 0 }
        // The acknowledgement is sent without waiting for its answer; the grant below goes ahead
        // at once.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        // The application context is taken before the coroutine, so the service gets a context
        // that outlives the sheet.
        val appContext = requireContext().applicationContext
        lifecycleScope.launch {
            UsageService.addTopUpCredits(appContext, credits)
            // The parent reads the count under REQUEST_KEY; the result is set before dismiss.
            parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf("credits_added" to credits))
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the connection that onViewCreated opened.
        billingClient.endConnection()
    }

    companion object {
        const val REQUEST_KEY = "credit_top_up"

        /** The packs: store product id, the view that offers it, and its image credits. */
        private val PACKS = listOf(
            Triple("credits_10", R.id.topUpPackSmall, 10),
            Triple("credits_50", R.id.topUpPackMedium, 50),
            Triple("credits_100", R.id.topUpPackLarge, 100)
        )
    }
}
