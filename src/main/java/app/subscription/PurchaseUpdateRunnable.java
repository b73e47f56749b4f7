/*
 * Runs on the UI thread with a product-details list and copies its prices into the paywall
 * fragment's fields. In mode 0, each subscription product is matched by ID against the fragment's
 * five product ID fields. For a match, its display price, its price in currency units and the
 * shared currency code are stored, and some display prices are also written through the fragment's
 * preferences editor. Any other mode reads one-time products and records only the currency code
 * for the two lifetime IDs. Both modes set pricesLoaded and call updatePriceTexts after walking a
 * non-null list, and both do nothing when the list is null.
 */
package app.subscription;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import com.norrania.gemmy.ui.subscription.CreditFragment3;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Processes the result of a BillingClient product details query on the UI thread.
 * Mode 0 extracts the prices of the subscription SKUs, any other mode reads the one-time products.
 * Stores price strings for UI display and refreshes the price texts.
 */
public final class PurchaseUpdateRunnable implements Runnable {

    public final CreditFragment3 fragment;
    public final int mode;
    /**
     * The raw ProductDetails list from the query; it may be null, and then run does nothing.
     */
    public final List purchases;

    /**
     * Creates a runnable that processes query results on the main thread.
     *
     * @param target       the fragment that holds the billing UI
     * @param purchaseList the product list returned by Play Billing
     * @param mode         0 for subscription products, any other value for one-time products
     */
    public PurchaseUpdateRunnable(CreditFragment3 target, List purchaseList, int mode) {
        this.mode = mode;
        this.fragment = target;
        purchases = purchaseList;
    }

    @Override
    public final void run() {
        // The mode is fixed at construction; PurchasesResponseListener passes 0 for subscriptions
        // and 1 for one-time products.
        switch (this.mode) {
            case 0:
                List list = this.purchases;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        // The cast relies on the list holding ProductDetails, which is what the
                        // details query delivers.
                        ProductDetails product = (ProductDetails) it.next();
                        String productId = product.getProductId();
                        String title = product.getTitle();
                        List<ProductDetails.SubscriptionOfferDetails> details = product.getSubscriptionOfferDetails();
                        // Phase 0 of offer 0 is read first and used for logging, the currency code
                        // and the saved yearly strings. This throws if a subscription product has
                        // no offers or no phases.
                        String formattedPrice = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        long priceMicros = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                        String currencyCode = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                        if (productId.equals(fragment.weeklyProductId)) {
                            // With more than one offer, offer 1 is used instead of offer 0, and
                            // only the first pricing phase of the chosen offer counts. The stored
                            // price can therefore differ from the formattedPrice logged below.
                            if (details.size() > 1) {
                                fragment.weeklyPrice = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            } else {
                                fragment.weeklyPrice = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            }
                            // Converts micros to currency units, so 4990000 micros becomes 4.99f;
                            // float division keeps the cents but can carry binary rounding.
                            float fpriceMicros = (float)priceMicros / 1000000.0f;
                            // Every branch writes the shared currencyCode, so the last matched
                            // product in the list decides its value. The code always comes from
                            // offer 0, even when offer 1 supplied the price.
                            fragment.currencyCode = currencyCode;
                            fragment.weeklyPriceValue = fpriceMicros;
                        } else if (productId.equals(fragment.monthlyProductId)) {
                            if (details.size() > 1) {
                                fragment.monthlyPrice = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            } else {
                                fragment.monthlyPrice = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            }
                            float fpriceMicros = (float)priceMicros / 1000000.0f;
                            fragment.currencyCode = currencyCode;
                            fragment.monthlyPriceValue = fpriceMicros;
                        } else if (productId.equals(fragment.yearlyProductId)) {
                            if (details.size() > 1) {
                                fragment.yearlyPrice = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            } else {
                                fragment.yearlyPrice = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            }
                            float fpriceMicros = (float)priceMicros / 1000000.0f;
                            fragment.currencyCode = currencyCode;
                            fragment.yearlyPriceValue = fpriceMicros;
                            // The saved yearly string is offer 0's price (formattedPrice), not
                            // yearlyPrice, which may come from offer 1.
                            fragment.prefsEditor.putString("SavedPriceYearly", formattedPrice);
                            // apply writes asynchronously and reports no failure.
                            fragment.prefsEditor.apply();
                        } else if (productId.equals(fragment.yearlySpecialProductId)) {
                            if (details.size() > 1) {
                                ProductDetails.PricingPhase phase = details.get(1).getPricingPhases().getPricingPhaseList().get(0);
                                priceMicros = phase.getPriceAmountMicros();
                            } else {
                                ProductDetails.PricingPhase phase = details.get(0).getPricingPhases().getPricingPhaseList().get(0);
                                priceMicros = phase.getPriceAmountMicros();
                            }
                            fragment.currencyCode = currencyCode;
                            // Saves offer 0's display price together with the special product ID
                            // in a single apply.
                            fragment.prefsEditor.putString("SavedPriceYearlySpecial", formattedPrice);
                            fragment.prefsEditor.putString("SavedSpecialSKU", fragment.yearlySpecialProductId);
                            fragment.prefsEditor.apply();
                        } else if (productId.equals(fragment.maxYearlyProductId)) {
                            if (details.size() > 1) {
                                // The max yearly product fills yearlyBilledPrice and
                                // maxPriceValue.
                                fragment.yearlyBilledPrice = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(1).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            } else {
                                fragment.yearlyBilledPrice = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                priceMicros = details.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            }
                            float fpriceMicros = (float)priceMicros / 1000000.0f;
                            fragment.currencyCode = currencyCode;
                            fragment.maxPriceValue = fpriceMicros;
                            android.util.Log.d("MAX_PRICE", "Max yearly: " + fragment.yearlyBilledPrice + " Amount: " + fragment.maxPriceValue);
                        }
                        // Logging runs for every product, matched or not, so unknown IDs still
                        // show in the log.
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", formattedPrice);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    // Set even when the list is empty or no ID matched, so updatePriceTexts may
                    // run while price fields still hold earlier values.
                    fragment.pricesLoaded = true;
                    Log.d("PRICE", "PRICES RECEIVED FROM SERVER");
                    // Called after the loop, so the texts are refreshed once per reply rather than
                    // once per product.
                    fragment.updatePriceTexts();
                    return;
                }
                return;
            default:
                List list2 = this.purchases;
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    while (it2.hasNext()) {
                        ProductDetails.OneTimePurchaseOfferDetails offer;
                        ProductDetails product = (ProductDetails) it2.next();
                        String productId = product.getProductId();
                        // A product with no one-time offer, such as a subscription, makes
                        // requireNonNull throw and stops the loop.
                        offer = product.getOneTimePurchaseOfferDetails();
                        Objects.requireNonNull(offer);
                        String formattedPrice = offer.getFormattedPrice();
                        String currencyCode = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        String title = product.getTitle();
                        offer = product.getOneTimePurchaseOfferDetails();
                        long priceMicros = offer.getPriceAmountMicros();
                        // Only the two lifetime IDs update currencyCode; any other one-time ID is
                        // only logged.
                        switch (productId) {
                            case "lifetime_v1":
                                fragment.currencyCode = currencyCode;
                                break;
                            case "lifetime_special_v1":
                                fragment.currencyCode = currencyCode;
                                break;
                        }
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", formattedPrice);
                        Log.d("purchase- code     ", currencyCode);
                        Log.d("purchase- title     ", title);
                    }
                    // As in mode 0, prices count as loaded after any non-null reply, so whichever
                    // of the two concurrent replies arrives first triggers the first refresh.
                    fragment.pricesLoaded = true;
                    fragment.updatePriceTexts();
                    return;
                }
                return;
        }
    }
}
