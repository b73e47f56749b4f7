/*
 * Applies fetched product details to CreditFragment2 on the UI thread, as posted by
 * PurchaseQueryCallback. For subscriptions it matches each product id against the fragment's
 * weekly, monthly, yearly, special yearly and max yearly ids. For each plan it stores a formatted
 * price string and a numeric price, and it caches some prices in shared preferences. For one-time
 * products it records only the currency. Both passes then set hasPrices and call updatePriceTexts.
 * The two lists can arrive in either order, and currencyCode ends up holding the currency of the
 * last matching product processed.
 */
package app.subscription;

import android.util.Log;

import com.norrania.gemmy.ui.subscription.CreditFragment2;

import com.android.billingclient.api.ProductDetails;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PurchaseResultUpdater implements Runnable {
    public final int action;
    public final CreditFragment2 fragment;
    /**
     * Holds ProductDetails entries rather than purchases; when it is null, run changes nothing.
     */
    public final List purchases;


    public PurchaseResultUpdater(CreditFragment2 credit, List list, int action) {
        this.action = action;
        this.fragment = credit;
        this.purchases = list;
    }


    @Override
    public final void run() {
        int action = this.action;
        List list = this.purchases;
        CreditFragment2 credit = this.fragment;
        // Action 0 reads subscription offers and any other value reads one-time offers.
        switch (action) {
            case 0:
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ProductDetails purchase = (ProductDetails) it.next();
                        String productId = purchase.getProductId();
                        // The first offer's first pricing phase gives the default priceText,
                        // priceMicros and priceCurrency, which are used for logging and for the
                        // cached preference prices.
                        List offers = purchase.getSubscriptionOfferDetails();
                        String priceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                        long priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                        String priceCurrency = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode();
                        String title = purchase.getTitle();
                        if (productId.equals(credit.weeklyProductId)) {
                            // When a product has two or more offers, the second offer's first
                            // phase supplies the shown price and amount instead of the first.
                            if (offers.size() > 1) {
                                credit.weeklyPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            } else {
                                credit.weeklyPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            }
                            // Micros are millionths of the currency unit, so 4990000 micros
                            // becomes 4.99f; float keeps only about seven significant digits.
                            float price = priceMicros / 1000000.0f;
                            // currencyCode always comes from the first offer, even when the price
                            // came from the second.
                            credit.currencyCode = priceCurrency;
                            credit.weeklyPrice = price;
                        } else if (productId.equals(credit.monthlyProductId)) {
                            if (offers.size() > 1) {
                                credit.price1Text = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            } else {
                                credit.price1Text = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            }
                            float price = priceMicros / 1000000.0f;
                            credit.currencyCode = priceCurrency;
                            credit.monthlyPrice = price;
                        } else if (productId.equals(credit.yearlyProductId)) {
                            if (offers.size() > 1) {
                                credit.yearlyPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            } else {
                                credit.yearlyPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            }
                            float price = priceMicros / 1000000.0f;
                            credit.currencyCode = priceCurrency;
                            credit.yearlyPrice = price;
                            // The cached yearly price is priceText from the first offer, so it can
                            // differ from yearlyPriceText when a second offer exists; apply()
                            // saves the change in the background.
                            credit.prefsEditor.putString("SavedPriceYearly", priceText);
                            credit.prefsEditor.apply();
                        } else if (productId.equals(credit.yearlySpecialProductId)) {
                            if (offers.size() > 1) {
                                // The special yearly product sets no numeric price on the
                                // fragment; it caches its first-offer text and its own product id
                                // in preferences, under SavedPriceYearlySpecial and
                                // SavedSpecialSKU.
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            } else {
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            }
                            credit.currencyCode = priceCurrency;
                            credit.prefsEditor.putString("SavedPriceYearlySpecial", priceText);
                            credit.prefsEditor.putString("SavedSpecialSKU", credit.yearlySpecialProductId);
                            credit.prefsEditor.apply();
                        } else if (productId.equals(credit.maxYearlyProductId)) {
                            if (offers.size() > 1) {
                                // The max yearly product fills billedPriceText and puts its amount
                                // in weeklyPriceValue, which the log line below reads back.
                                credit.billedPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            } else {
                                credit.billedPriceText = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                priceMicros = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
                            }
                            float price = priceMicros / 1000000.0f;
                            credit.currencyCode = priceCurrency;
                            credit.weeklyPriceValue = price;
                            Log.d("MAX_PRICE", "Max yearly: " + credit.billedPriceText + " Amount: " + credit.weeklyPriceValue);
                        }
                        // These log lines run for every product, including ids that match none of
                        // the branches above.
                        Log.d("purchase- item     ", productId);
                        Log.d("purchase- price     ", priceText);
                        Log.d("purchase- code     ", priceCurrency);
                        Log.d("purchase- title     ", title);
                    }
                    // hasPrices is set even when the list was empty or nothing matched, so
                    // updatePriceTexts then works with whatever values the fields already held.
                    credit.hasPrices = true;
                    Log.d("PRICE", "PRICES RECEIVED FROM SERVER");
                    credit.updatePriceTexts();
                    return;
                }
                // A null list leaves hasPrices and every price field as they were.
                return;
            default:
                if (list != null) {
                    Iterator inAppIterator = list.iterator();
                    while (inAppIterator.hasNext()) {
                        ProductDetails inAppPurchase = (ProductDetails) inAppIterator.next();
                        String inAppProductId = inAppPurchase.getProductId();
                        // requireNonNull makes a product that has no one-time offer fail here with
                        // a NullPointerException, before any of its fields are read.
                        ProductDetails.OneTimePurchaseOfferDetails offer = inAppPurchase.getOneTimePurchaseOfferDetails();
                        Objects.requireNonNull(offer);
                        String inAppPrice = offer.getFormattedPrice();
                        String inAppCurrency = inAppPurchase.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        String inAppTitle = inAppPurchase.getTitle();
                        long inAppPriceMicros = inAppPurchase.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        // Only the two lifetime ids update currencyCode; their formatted price and
                        // micros are read but go no further than the log lines.
                        if (!inAppProductId.equals("lifetime_v1")) {
                            if (inAppProductId.equals("lifetime_special_v1")) {
                                credit.currencyCode = inAppCurrency;
                            }
                        } else {
                            credit.currencyCode = inAppCurrency;
                        }
                        Log.d("purchase- item     ", inAppProductId);
                        Log.d("purchase- price     ", inAppPrice);
                        Log.d("purchase- code     ", inAppCurrency);
                        Log.d("purchase- title     ", inAppTitle);
                    }
                    // Either list reaching this point counts as prices received, so whichever
                    // response arrives first triggers a text refresh.
                    credit.hasPrices = true;
                    credit.updatePriceTexts();
                    return;
                }
                return;
        }
    }
}
