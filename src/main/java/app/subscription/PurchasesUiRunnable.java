/*
 * Runs on the UI thread with one product-details answer. It writes each matched plan's display
 * price and numeric price into the fragment, keeps the currency of the last match, then marks the
 * prices as loaded and redraws the price texts.
 */
package app.subscription;

import com.android.billingclient.api.ProductDetails;
import com.norrania.gemmy.ui.subscription.CreditFragment1;

import java.util.List;

/**
 * Copies the store prices into the first paywall on the UI thread and refreshes its price texts
 * (an empty answer leaves the texts checking).
 * Mode 1 reads subscription offers (the second offer when there are two, the first otherwise);
 * any other mode reads one-time offers.
 */
public final class PurchasesUiRunnable implements Runnable {

    public final CreditFragment1 fragment;
    public final List products;
    public final int mode;

    public PurchasesUiRunnable(CreditFragment1 fragment, List products, int mode) {
        this.fragment = fragment;
        this.products = products;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // A null or empty answer changes nothing, so hasPriceData keeps its earlier value.
        if (products == null || products.isEmpty()) return;
        CreditFragment1 credit = fragment;
        for (Object item : products) {
            ProductDetails details = (ProductDetails) item;
            String formattedPrice;
            long priceMicros;
            String currency;
            if (mode == 1) {
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                // With offers [A, B] or [A, B, C] offer B is read; with [A] offer A is read. Only
                // the first pricing phase of that offer is used.
                ProductDetails.PricingPhase phase = offers.get(offers.size() > 1 ? 1 : 0).getPricingPhases().getPricingPhaseList().get(0);
                formattedPrice = phase.getFormattedPrice();
                priceMicros = phase.getPriceAmountMicros();
                currency = phase.getPriceCurrencyCode();
            } else {
                ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                formattedPrice = offer.getFormattedPrice();
                priceMicros = offer.getPriceAmountMicros();
                currency = offer.getPriceCurrencyCode();
            }
            // Micros are millionths of the currency unit, so 4,990,000 micros gives 4.99.
            float price = priceMicros / 1000000.0f;
            String productId = details.getProductId();
            // Ids are compared one by one against the four plan fields; the first equal one wins.
            if (productId.equals(credit.weeklyPlanId)) {
                credit.weeklyPriceString = formattedPrice;
                credit.weeklyPrice = price;
            } else if (productId.equals(credit.monthlyPlanId)) {
                credit.monthlyPriceString = formattedPrice;
                credit.monthlyPrice = price;
            } else if (productId.equals(credit.yearlyPlanId)) {
                credit.yearlyPriceString = formattedPrice;
                credit.yearlyPrice = price;
            } else if (productId.equals(credit.maxYearlyPlanId)) {
                // The max plan's formatted price goes into yearlyBilledPrice and its numeric price
                // into maxPrice.
                credit.yearlyBilledPrice = formattedPrice;
                credit.maxPrice = price;
            } else {
                // Ids that match no field, such as yearlySpecialPlanId, are skipped, and their
                // currency is not taken.
                continue;
            }
            // Every match overwrites currencyCode, so the last matched product sets it.
            credit.currencyCode = currency;
        }
        // Set once the list is non-empty, even when no id matched.
        credit.hasPriceData = true;
        credit.updatePriceTexts();
    }
}
