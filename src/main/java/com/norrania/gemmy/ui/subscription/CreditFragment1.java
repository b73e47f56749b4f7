/*
 * Runs a subscription paywall screen: it picks A/B variants from cached remote config, sets the
 * product ids, titles, button style and pro/max toggle from them, and drives a Play Billing client
 * that this fragment also listens to. Purchase results flow from onPurchasesUpdated into
 * handlePurchases. That method records entitlement flags in the "subs" preferences, checks the
 * purchase signature, logs revenue and analytics for the selected plan, and acknowledges the
 * purchase before leaving the screen. The fields hold shared state between the view setup, the
 * click listeners and the billing callbacks. onViewCreated must run first, because it assigns the
 * views, prefsEditor and billingClient that the other methods use.
 */
package com.norrania.gemmy.ui.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.subscription.Credit1ClickListener;
import app.subscription.DelayedRunnable;
import app.subscription.ManageSubsClickListener;
import app.subscription.PlanSelectClickListener;
import app.subscription.PurchaseCallback;
import app.subscription.PurchaseQueryListener;

import subscriptions.SubscriptionProducts;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.RemoteConfig;
import com.norrania.gemmy.RemoteConfigLoader;
import com.norrania.gemmy.services.PurchaseService;
import com.norrania.gemmy.services.UsageService;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kotlin.collections.CollectionsKt;

import com.android.billingclient.api.PendingPurchasesParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * The BillingClient built in onViewCreated registers this fragment as its
 * PurchasesUpdatedListener, so results of purchase flows started through that client arrive in
 * onPurchasesUpdated.
 */
public class CreditFragment1 extends Fragment implements PurchasesUpdatedListener {

    /**
     * Serves both as the key into the remote-config variable weights and as the paywall_id sent
     * with every analytics event and saved at purchase.
     */
    public final String paywallId = "p1";
    /**
     * Each variant stays 0, the base layout, unless onViewCreated draws another value from
     * remote-config weights; they are then logged on display and on purchase.
     */
    public int variantA = 0, variantB = 0, variantC = 0, variantD = 0, variantE = 0;

    /**
     * None of these product ids are set before onViewCreated, where variant A chooses one suffix
     * set for all of them.
     */
    public String weeklyTrialPlanId;
    public String weeklyPlanId;
    public String monthlyPlanId;
    public String yearlyPlanId;
    public String yearlySpecialPlanId;
    public String maxYearlyPlanId;


    /**
     * 0 is weekly, 1 monthly and 2 yearly, as read by updatePlanBackgrounds,
     * updateBulletVisibility and the revenue switch in handlePurchases; onViewCreated starts it at
     * 2.
     */
    public int selectedPlanIndex;
    public ImageView closeButton, whiteLayerImage, rightArrowImage;

    public TextView weeklyPriceText, monthlyPriceText, yearlyPriceText;
    public ConstraintLayout continueButton;
    public FrameLayout weeklyLayout, monthlyLayout, yearlyLayout;
    public ImageView weeklyCircle, monthlyCircle, yearlyCircle;
    public TextView manageSubsText;
    public LinearLayout proBulletLayout, maxBulletLayout;
    public LinearLayout proPriceBox;
    public FrameLayout maxPriceBox;
    public TextView maxMonthlyPriceText, maxYearlyBilledText;
    public String yearlyBilledPrice;
    public TextView moneyBackText;
    public TextView paywallTitlePro, paywallTitleMax, paywallSubtitle;
    /**
     * Assigned in onViewCreated; startPurchase, onPurchasesUpdated and the acknowledge step all
     * dereference it, so none of them may run before the view is created.
     */
    public BillingClient billingClient;
    /**
     * Taken from the "subs" preferences in onViewCreated; handlePurchases writes the isBought and
     * isMax flags through it.
     */
    public SharedPreferences.Editor prefsEditor;
    public final Handler handler = new Handler();
    public Runnable pendingRunnable;
    public TextView proToggle, maxToggle;
    /**
     * When true, a verified purchase is logged as max_yearly with maxPrice, whatever
     * selectedPlanIndex holds.
     */
    public boolean maxSelected = false;
    /**
     * These prices start at 0.01 and feed the revenue sent to the Facebook logger and the max
     * monthly price text, so they stay at that value unless another component fills in the loaded
     * prices.
     */
    public float maxPrice = 0.01f;
    /**
     * Switches updatePriceTexts between the formatted price strings and the generic check_price
     * text.
     */
    public boolean hasPriceData;
    public float monthlyPrice = 0.01f, weeklyPrice = 0.01f, yearlyPrice = 0.01f;
    /**
     * Passed to Currency.getInstance for revenue logging and price formatting, so it must be a
     * valid ISO 4217 code or those calls throw.
     */
    public String currencyCode = "USD";
    /**
     * onResume resets this to false; the revenue logging and the exit from the paywall after a
     * purchase both run only while it is true.
     */
    public boolean paywallVisible = false;
    /**
     * Set from the maxOnly argument; when true, the toggle is hidden and variant C is ignored.
     */
    public boolean maxOnly = false;
    public String monthlyPriceString, weeklyPriceString, yearlyPriceString;

    /**
     * Sends one purchase event to Firebase Analytics and saves the purchase context in the "subs"
     * preferences. The event carries the device locale, the variants, the days since first open,
     * the paywall view count and an optional price score from remote config. Static, so it reads
     * all its state from the arguments and preferences.
     */
    public static void logPurchaseAnalytics(FragmentActivity activity,
                                            String planType,
                                            String paywallId,
                                            int variantA, int variantB, int variantC, int variantD, int variantE) {


        SharedPreferences prefs = activity.getSharedPreferences("subs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();
        long currentTime = System.currentTimeMillis();
        long firstOpenTime = prefs.getLong("firstOpenTimeMillis", currentTime);
        // Integer division by 86,400,000 ms gives whole days; a gap of 3 days and 5 hours gives 3.
        // A missing firstOpenTimeMillis defaults to now, so the result is 0.
        long daysSinceOpen = (currentTime - firstOpenTime) / (1000 * 60 * 60 * 24);
        int paywallViewCount = prefs.getInt("paywall_view_count", 0);
        // Always false here, so every event reports with_trial false and the trial plan id is
        // never reflected.
        boolean withTrial = false;

        Bundle bundle = BundleKt.bundleOf(new kotlin.Pair<>("device_language", deviceLanguage),
                new kotlin.Pair<>("device_country", deviceCountry));
        bundle.putString("paywall_id", paywallId);
        bundle.putString("plan_type", planType);
        bundle.putBoolean("with_trial", withTrial);
        bundle.putInt("variant_a", variantA);
        bundle.putInt("variant_b", variantB);
        bundle.putInt("variant_c", variantC);
        bundle.putInt("variant_d", variantD);
        bundle.putInt("variant_e", variantE);
        bundle.putLong("days_since_open", daysSinceOpen);
        bundle.putInt("paywall_view_count", paywallViewCount);

        // Only the first loaded config is consulted; a null or empty list just omits price_score.
        List<RemoteConfig> configList = RemoteConfigLoader.loadConfigs(activity);
        if (configList != null && !configList.isEmpty()) {
            RemoteConfig config = configList.get(0);

            Map<String, Map<String, Integer>> priceScoreMap;
            // The max plan reads a separate score table; every other plan type shares the pro
            // table.
            if ("max_yearly".equals(planType)) {
                priceScoreMap = config.getMaxPriceScores();
                Log.d("REMOTE", "Using max_price_scores for MAX plan");
            } else {
                priceScoreMap = config.getPriceScores();
            }

            if (priceScoreMap != null) {
                // The score is found by variant A, then by plan type: with variantA 1 and planType
                // "yearly", it reads priceScoreMap.get("1").get("yearly"), and a missing level at
                // either step leaves price_score out.
                String variantKey = String.valueOf(variantA);
                Map<String, Integer> scores = priceScoreMap.get(variantKey);
                if (scores != null) {

                    String planKey = planType;

                    Integer scoreValue = scores.get(planKey);
                    if (scoreValue != null) {
                        double score = scoreValue;
                        bundle.putDouble("price_score", score);
                        Log.d("REMOTE", "Logged score: " + score + " for " + planKey + " (trial: " + withTrial + ")");
                    }
                }
            }
        }

        firebaseAnalytics.setUserProperty("device_language", deviceLanguage);
        firebaseAnalytics.setUserProperty("device_country", deviceCountry);

        // Unknown plan types fall to sub_generic. "max_yearly" is the one case whose event name
        // equals its plan type without the sub_ prefix.
        String eventName;
        switch (planType) {
            case "yearly_special":
                eventName = "sub_special";
                break;
            case "yearly":
                eventName = "sub_yearly";
                break;
            case "monthly":
                eventName = "sub_monthly";
                break;
            case "weekly":
                eventName = "sub_weekly";
                break;
            case "max_yearly":
                eventName = "max_yearly";
                break;

            default:
                eventName = "sub_generic";
                break;
        }
        firebaseAnalytics.logEvent(eventName, bundle);

        // These keys record which plan, paywall and variants produced the latest purchase,
        // overwriting values from any earlier one.
        editor.putString("active_plan_type", planType);
        editor.putString("last_paywall_id", paywallId);
        editor.putInt("variant_a", variantA);
        editor.putInt("variant_b", variantB);
        editor.putInt("variant_c", variantC);
        editor.putInt("variant_d", variantD);
        editor.putInt("variant_e", variantE);


        editor.putLong("days_since_open", daysSinceOpen);
        editor.putInt("paywall_views_at_purchase", paywallViewCount);

        // Keyed per plan type, for example initial_purchase_stamp_weekly, so buying a different
        // plan adds a key instead of replacing one; apply writes asynchronously.
        editor.putLong("initial_purchase_stamp_" + planType, currentTime);
        editor.apply();
    }


    /**
     * Passed to acknowledgePurchase in handlePurchases; it is a separate PurchaseCallback instance
     * from the one given to startConnection.
     */
    public final PurchaseCallback acknowledgeListener = new PurchaseCallback(this);

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; every view lookup and every listener is
        // bound later, in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_credit1, container, false);

        return root;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the billing sheet, so any purchase result
        // handled after this sees paywallVisible false until something sets it again.
        paywallVisible = false;

        SharedPreferences prefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        // The counter is incremented on each resume, so backgrounding and reopening the paywall
        // counts as another view; logPurchaseAnalytics later reads the same key.
        int paywallViewCount = prefs.getInt("paywall_view_count", 0) + 1;
        prefs.edit().putInt("paywall_view_count", paywallViewCount).apply();

        Log.d("Paywall", "Paywall view count: " + paywallViewCount);

        Bundle bundle = new Bundle();
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();

        bundle.putString("device_language", deviceLanguage);
        bundle.putString("device_country", deviceCountry);
        bundle.putString("paywall_id", paywallId);

        bundle.putInt("variant_a", variantA);
        bundle.putInt("variant_b", variantB);
        bundle.putInt("variant_c", variantC);
        bundle.putInt("variant_d", variantD);
        bundle.putInt("variant_e", variantE);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        firebaseAnalytics.setUserProperty("device_language", deviceLanguage);
        firebaseAnalytics.setUserProperty("device_country", deviceCountry);
        firebaseAnalytics.logEvent("paywall_displayed", bundle);
    }

    // Picks a variant key at random, weighted by the map's values
    public static int pickWeightedVariant(Map<String, Integer> variants) {
        // Returns a key of the map, parsed as an int, picked with probability proportional to its
        // weight; 0 is the fallback for a null, empty or zero-weight map.
        if (variants == null || variants.isEmpty()) return 0;
        int total = 0;
        for (int w : variants.values()) total += w;
        if (total == 0) return 0;
        // r runs from 1 to total inclusive. With weights {"0":50,"1":30,"2":20}, r = 65 passes 50
        // and stops at the running sum 80, returning 1. Which key owns which range depends on the
        // map's iteration order.
        int r = new Random().nextInt(total) + 1;
        int sum = 0;
        for (Map.Entry<String, Integer> e : variants.entrySet()) {
            sum += e.getValue();
            if (r <= sum) {
                try {
                    // A non-numeric key that is drawn yields variant 0 rather than failing.
                    return Integer.parseInt(e.getKey());
                } catch (NumberFormatException ex) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // A late billing callback after the fragment is detached is dropped, because
        // handlePurchases needs requireContext.
        if (!isAdded()) return;

        int responseCode = billingResult.getResponseCode();

        // 0 is BillingResponseCode.OK and 7 is ITEM_ALREADY_OWNED. Other codes, such as a user
        // cancel, fall through with no action.
        if (responseCode == 0 && purchases != null) {
            handlePurchases(purchases);
        } else if (responseCode == 7) {
            // Item already owned: query the existing subscriptions
            QueryPurchasesParams.Builder queryPurchasesParams = QueryPurchasesParams.newBuilder();
            // Only subscriptions are queried, so owned one-time products are not picked up by this
            // path.
            queryPurchasesParams.setProductType("subs");
            billingClient.queryPurchasesAsync(queryPurchasesParams.build(), new PurchaseQueryListener(CreditFragment1.this));
        }
    }

    /**
     * Builds a subscription product-details query for a single product id and hands the result to
     * a PurchaseQueryListener bound to the fragment. It needs context.billingClient to be built
     * and connected, which happens in onViewCreated.
     */
    public static void startPurchase(CreditFragment1 context, String id) {
        Log.d("Purchase", "Purchase attempted:" + id);
        String productType = "subs";
        Log.d("Purchase", "Product type:" + productType);

        QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
        product.setProductId(id);
        product.setProductType(productType);

        ImmutableList productList = ImmutableList.of(product.build());

        QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(productList);
        QueryProductDetailsParams queryProductDetailsParams1 = queryProductDetailsParams.build();

        // The query is asynchronous; its outcome is handled only by the listener, and this method
        // returns at once.
        context.billingClient.queryProductDetailsAsync(queryProductDetailsParams1,
                new PurchaseQueryListener(context));

    }

    /**
     * Processes each purchase in turn. It first sets the entitlement flags and registers the
     * purchase with the backend, then verifies the signature of purchased items, logs revenue,
     * acknowledges the purchase and leaves the paywall.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Log.d("sku", "OWNED PRODUCTS:" + purchase.getProducts());

            // These flags and the backend registration run before the state check below, so they
            // happen for every listed purchase whose products qualify, whatever its state.
            boolean hasProPurchase = SubscriptionProducts.isValidProduct(purchase.getProducts());
            boolean hasMaxPurchase = SubscriptionProducts.isMaxProduct(purchase.getProducts());

            if (hasProPurchase) {
                prefsEditor.putBoolean("isBought", true).apply();
                if (hasMaxPurchase) {
                    // isMax is only ever set to true here; nothing in this class clears it.
                    prefsEditor.putBoolean("isMax", true).apply();
                    Log.d("purchase", "MAX tier purchase detected");
                }

                UsageService.refreshUsage(requireContext());

                // The tier string sent to the backend follows the max check: "max" when the
                // product is a max product, otherwise "pro".
                PurchaseService.registerPurchaseAsync(requireContext(), purchase, hasMaxPurchase ? "max" : "pro");
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                String base64Key = "YOUR_PLAY_LICENSE_PUBLIC_KEY";

                // Verify the purchase data against the store's public key
                boolean verified = false;
                // Checks an SHA1withRSA signature over the raw purchase JSON with an X.509-encoded
                // RSA public key. Any decode or crypto exception leaves verified false.
                try {
                    byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey publicKey = keyFactory.generatePublic(keySpec);
                    Signature sig = Signature.getInstance("SHA1withRSA");
                    sig.initVerify(publicKey);
                    sig.update(originalJson.getBytes());
                    verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a failed check the method returns, so later purchases in the same list are
                // not processed and this one is not acknowledged.
                if (!verified) {
                    Toast.makeText(requireContext().getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if(paywallVisible) {
                        int selectedPlan = selectedPlanIndex;

                        // The max toggle outranks the plan rows: while maxSelected is true, the
                        // revenue is maxPrice under plan type max_yearly.
                        if (maxSelected) {
                            Context context = requireContext();
                            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);

                            BigDecimal revenue = BigDecimal.valueOf(maxPrice);
                            Currency currency = Currency.getInstance(currencyCode);

                            appEventsLogger.logPurchase(revenue, currency, null);

                            Log.d("Facebook", "Initiated purchase currency:"+ currencyCode +" Value:" + maxPrice);

                            logPurchaseAnalytics(
                                    requireActivity(),
                                    "max_yearly",
                                    paywallId,
                                    variantA, variantB, variantC, variantD, variantE
                            );

                         } else {
                            // Each case sends the matching price to the Facebook logger and the
                            // matching plan type to logPurchaseAnalytics; a selectedPlanIndex
                            // outside 0 to 2 logs nothing.
                            switch (selectedPlan) {
                                case 0:
                                    Context context0 = requireContext();
                                    AppEventsLogger appEventsLogger0 = AppEventsLogger.newLogger(context0);

                                    BigDecimal revenue0 = BigDecimal.valueOf(weeklyPrice);
                                    Currency currency0 = Currency.getInstance(currencyCode);

                                    appEventsLogger0.logPurchase(revenue0, currency0, null);

                                    Log.d("Facebook", "Initiated purchase currency:"+ currencyCode +" Value:" + weeklyPrice);


                                    logPurchaseAnalytics(
                                            requireActivity(),
                                            "weekly",
                                            paywallId,
                                            variantA, variantB, variantC, variantD, variantE
                                    );

                                    break;
                                case 1:
                                    Context context1 = requireContext();
                                    AppEventsLogger appEventsLogger1 = AppEventsLogger.newLogger(context1);

                                    BigDecimal revenue1 = BigDecimal.valueOf(monthlyPrice);
                                    Currency currency1 = Currency.getInstance(currencyCode);

                                    appEventsLogger1.logPurchase(revenue1, currency1, null);

                                    Log.d("Facebook", "Initiated purchase currency:"+ currencyCode +" Value:" + monthlyPrice);


                                    logPurchaseAnalytics(
                                            requireActivity(),
                                            "monthly",
                                            paywallId,
                                            variantA, variantB, variantC, variantD, variantE
                                    );

                                    break;
                                case 2:
                                    Context context2 = requireContext();
                                    AppEventsLogger appEventsLogger2 = AppEventsLogger.newLogger(context2);

                                    BigDecimal revenue2 = BigDecimal.valueOf(yearlyPrice);
                                    Currency currency2 = Currency.getInstance(currencyCode);

                                    appEventsLogger2.logPurchase(revenue2, currency2, null);

                                    Log.d("Facebook", "Initiated purchase currency:"+ currencyCode +" Value:" + yearlyPrice);


                                    logPurchaseAnalytics(
                                            requireActivity(),
                                            "yearly",
                                            paywallId,
                                            variantA, variantB, variantC, variantD, variantE
                                    );

                                    break;
                            }
                        }
                    }

                    // Google Play refunds subscriptions that are not acknowledged within three
                    // days, so only unacknowledged purchases with a token are acknowledged here.
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        if (token != null) {
                            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                            acknowledgePurchaseParams.setPurchaseToken(token);
                            // The acknowledgement is asynchronous, so the log line and the
                            // navigation below run without waiting for acknowledgeListener.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), acknowledgeListener);

                            Log.d("purchase", "PRODUCT ACKNOWLEDGED");
                            // Clearing the static showDiscountDialog flag and dismissing any open
                            // discount dialog comes before navigating, so the dialog does not
                            // outlive the paywall.
                            if (isAdded() && paywallVisible) {
                                RemoteConfigLoader.showDiscountDialog = false;
                                dismissDiscountDialog();
                                finishPaywallAfterPurchase();
                            }
                        } else {
                            okhttp3.Exceptions.throwIllegalArgumentMessage("Purchase token must be set");
                            return;
                        }
                    } else {
                        // An already acknowledged purchase, such as one restored by the
                        // already-owned query, takes the same exit path without a new
                        // acknowledgement.
                        Log.d("purchase", "PURCHASE COMPLETE");
                        if (isAdded() && paywallVisible) {
                            RemoteConfigLoader.showDiscountDialog = false;
                            dismissDiscountDialog();
                            finishPaywallAfterPurchase();
                        }
                    }
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified purchases are only logged; they are neither acknowledged
                // nor logged as revenue.
                Log.d("purchase", "Purchase is Pending. Please complete Transaction");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Log.d("purchase", "PURCHASE STATUS UNKNOWN");
            }
        }
    }

    /**
     * Leaves the paywall by navigation when possible. If the current destination is creditFrag1,
     * it moves to home through the action; for any other destination, it pops back to
     * navigation_home. With no view, no destination or no NavController, it finishes the host
     * activity unless that host is MainActivity.
     */
    public final void finishPaywallAfterPurchase() {
        if (!isAdded()) return;

        try {

            View rootView = getView();
            if (rootView != null) {
                // Navigation.findNavController throws IllegalStateException when the view is not
                // inside a NavHost, which the catch below turns into the activity-finish fallback.
                NavController navController = Navigation.findNavController(rootView);

                if (navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() == R.id.creditFrag1) {
                    navController.navigate(R.id.action_navigation_credit1_to_navigation_home, null, null);
                    return;
                }
                else if (navController.getCurrentDestination() != null) {
                    Log.d("CreditFragment1", "Destination changed, using popBackStack");
                    // popBackStack with inclusive false keeps navigation_home itself on the stack
                    // and removes everything above it.
                    navController.popBackStack(R.id.navigation_home, false);
                    return;
                }
            }
        } catch (IllegalStateException e) {
            Log.d("CreditFragment1", "No NavController found, finishing activity");
        }

        // MainActivity is never finished here, because it hosts the rest of the app.
        if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            getActivity().finish();
        }
    }

    /**
     * Binds every view and sets the default pro, yearly selection. It then draws the five variants
     * from the cached remote config and applies them to product ids, titles, toggle, button and
     * overlay. Finally it builds and, when online, connects the billing client, then wires the
     * click listeners.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            extras.getBoolean("IsSpecial", false);
        }

        continueButton = requireView().findViewById(R.id.buttonContinue);
        manageSubsText = requireView().findViewById(R.id.textManageSubs);

        TextView cancelAnytimeText = requireView().findViewById(R.id.textCancelAnytime);


        weeklyLayout = requireView().findViewById(R.id.layoutWeekly);
        monthlyLayout = requireView().findViewById(R.id.priceLayout1);
        yearlyLayout = requireView().findViewById(R.id.layoutYearly);

        weeklyPriceText = requireView().findViewById(R.id.textPriceWeekly);
        monthlyPriceText = requireView().findViewById(R.id.textPrice1);
        yearlyPriceText = requireView().findViewById(R.id.textPriceYearly);

        weeklyCircle = requireView().findViewById(R.id.circle0);
        monthlyCircle = requireView().findViewById(R.id.circle1);
        yearlyCircle = requireView().findViewById(R.id.circle2);

        paywallTitlePro = requireView().findViewById(R.id.paywallTitlePro);
        paywallTitleMax = requireView().findViewById(R.id.paywallTitleMax);
        paywallSubtitle = requireView().findViewById(R.id.paywallSubtitle);

        whiteLayerImage = requireView().findViewById(R.id.whiteLayer);
        rightArrowImage = requireView().findViewById(R.id.rightArrow);
        closeButton = requireView().findViewById(R.id.paywall_close_button);
        proToggle = requireView().findViewById(R.id.togglePro);
        maxToggle = requireView().findViewById(R.id.toggleMax);
        LinearLayout scrollContent = requireView().findViewById(R.id.mainLayout);

        proPriceBox = requireView().findViewById(R.id.priceBoxPro);
        maxPriceBox = requireView().findViewById(R.id.priceBoxMax);
        moneyBackText = requireView().findViewById(R.id.textMoneyBack);

        // The pro presentation is the default: the max price box, max title and max bullets start
        // hidden, and the pro toggle is drawn as selected.
        maxPriceBox.setVisibility(View.GONE);
        paywallTitleMax.setVisibility(View.GONE);
        maxMonthlyPriceText = requireView().findViewById(R.id.textMaxMonthlyPrice);
        maxYearlyBilledText = requireView().findViewById(R.id.textMaxYearlyBilled);
        proBulletLayout = requireView().findViewById(R.id.proBulletPoints);
        maxBulletLayout = requireView().findViewById(R.id.maxBulletPoints);
        proBulletLayout.setVisibility(View.VISIBLE);
        maxBulletLayout.setVisibility(View.GONE);
        proToggle.setBackgroundResource(R.drawable.toggle_pill_selected);
        proToggle.setTextColor(requireContext().getColor(R.color.black));
        maxToggle.setBackgroundResource(R.drawable.toggle_pill_unselected);
        maxToggle.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

        Log.d("MAX_TOGGLE", "togglePro: " + (proToggle != null ? "FOUND" : "NULL"));
        Log.d("MAX_TOGGLE", "toggleMax: " + (maxToggle != null ? "FOUND" : "NULL"));

        // Credit1ClickListener codes used here: 0 is the close button, 1 the pro toggle and 2 the
        // max toggle.
        proToggle.setOnClickListener(new Credit1ClickListener(this, 1));
        maxToggle.setOnClickListener(new Credit1ClickListener(this, 2));

        Bundle args = getArguments();
        // The maxOnly argument forces the max layout and hides the toggle. It sets the same views
        // selectMaxTier does, and later prevents variant C from changing them.
        if (args != null && args.getBoolean("maxOnly", false)) {
            Log.d("MAX_TOGGLE", "maxOnly mode - hiding toggle and selecting MAX");
            maxOnly = true;
            LinearLayout toggleContainer = requireView().findViewById(R.id.toggleContainer);
            if (toggleContainer != null) {
                toggleContainer.setVisibility(View.GONE);
            }
            maxSelected = true;
            maxToggle.setBackgroundResource(R.drawable.toggle_pill_selected);
            maxToggle.setTextColor(requireContext().getColor(R.color.black));
            proToggle.setBackgroundResource(R.drawable.toggle_pill_unselected);
            proToggle.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
            proBulletLayout.setVisibility(View.GONE);
            maxBulletLayout.setVisibility(View.VISIBLE);
            paywallTitlePro.setVisibility(View.GONE);
            paywallTitleMax.setVisibility(View.VISIBLE);
            proPriceBox.setVisibility(View.GONE);
            maxPriceBox.setVisibility(View.VISIBLE);
        } else {
            maxOnly = false;
        }

        SharedPreferences prefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        // The editor is held in a field and reused for every later write from handlePurchases.
        prefsEditor = prefs.edit();

        // Yearly is preselected; the calls after it bring the price texts, row highlights and
        // subtitle visibility in line with that choice.
        selectedPlanIndex = 2;
        updatePriceTexts();
        updatePlanBackgrounds();
        updateBulletVisibility();
        updatePriceTexts();

        RemoteConfig config = null;

        // Only an already cached config is used; when none is cached, all variants stay 0 and the
        // base paywall is shown.
        if (RemoteConfigLoader.cachedConfigs != null) {
            config = (RemoteConfig) CollectionsKt.firstOrNull(RemoteConfigLoader.cachedConfigs);
        }

        if (config != null && config.getVariableWeights() != null) {
            // The weights are nested as paywall id, then variable letter, then variant key to
            // weight; a missing letter gives that variant 0 through pickWeightedVariant.
            Map<String, Map<String, Integer>> paywall = config.getVariableWeights().get(paywallId);
            if (paywall != null) {
                variantA = pickWeightedVariant(paywall.get("a"));
                variantB = pickWeightedVariant(paywall.get("b"));
                variantC = pickWeightedVariant(paywall.get("c"));
                variantD = pickWeightedVariant(paywall.get("d"));
                variantE = pickWeightedVariant(paywall.get("e"));
                Log.d("Remote", paywallId + " A=" + variantA +
                        ", B=" + variantB + ", C=" + variantC + ", D=" + variantD + ", E=" + variantE);
            }
        }

        // Variant A selects the set of product ids
        if (variantA != 0) {
            // Variant A swaps the whole product id set at once. Values 1, 2 and 3 select the _v2,
            // _v3 and _v4 sets, except that variant 3 keeps max_yearly_v1; any other non-zero
            // value leaves all ids null.
            if (variantA == 2) {
                weeklyPlanId = "weekly_v3";
                weeklyTrialPlanId = "weekly_trial_v3";

                monthlyPlanId = "monthly_v3";

                yearlyPlanId = "yearly_v3";

                yearlySpecialPlanId = "yearly_special_v3";

                maxYearlyPlanId = "max_yearly_v3";


            } else if (variantA == 1) {
                weeklyPlanId = "weekly_v2";
                weeklyTrialPlanId = "weekly_trial_v2";

                monthlyPlanId = "monthly_v2";

                yearlyPlanId = "yearly_v2";

                yearlySpecialPlanId = "yearly_special_v2";

                maxYearlyPlanId = "max_yearly_v2";


            } else if (variantA == 3) {
                weeklyPlanId = "weekly_v4";
                weeklyTrialPlanId = "weekly_trial_v4";

                monthlyPlanId = "monthly_v4";

                yearlyPlanId = "yearly_v4";

                yearlySpecialPlanId = "yearly_special_v4";

                maxYearlyPlanId = "max_yearly_v1";
            }

        } else {
            // Variant 0 uses the _v1 ids, but the weekly trial id here has no suffix.
            weeklyPlanId = "weekly_v1";
            weeklyTrialPlanId = "weekly_trial";

            monthlyPlanId = "monthly_v1";

            yearlyPlanId = "yearly_v1";

            yearlySpecialPlanId = "yearly_special_v1";

            maxYearlyPlanId = "max_yearly_v1";
        }

        // Variant B sets both the pro and the max title texts; a value other than 0, 1 or 2 keeps
        // the layout's own text.
        if (variantB != 0) {

            if (variantB == 1) {

                paywallTitlePro.setText(getString(R.string.paywall_main_title_1));
                paywallTitleMax.setText(getString(R.string.paywall_max_title_1));

            } else if (variantB == 2) {

                paywallTitlePro.setText(getString(R.string.upgrade_today_for_prompts));
                paywallTitleMax.setText(getString(R.string.upgrade_to_max_prompt));
            }
        } else {
            paywallTitlePro.setText(getString(R.string.paywall_main_title_0));
            paywallTitleMax.setText(getString(R.string.paywall_max_title_0));
        }

        // Variant C maps 0 to 3 onto applyToggleConfig modes; other values leave the default pro
        // layout with its toggle visible as inflated.
        if (!maxOnly) {
            if (variantC != 0) {
                switch (variantC) {
                    case 1:
                        applyToggleConfig("visible_max_selected");
                        break;
                    case 2:
                        applyToggleConfig("invisible_pro_only");
                        break;
                    case 3:
                        applyToggleConfig("invisible_max_only");
                        break;
                }
            } else {
                applyToggleConfig("visible_pro_selected");
            }
        }

        // Variant D only changes the continue button background; values other than 0, 1 or 2 keep
        // the layout's drawable.
        if (variantD != 0) {

            if (variantD == 1) {

                continueButton.setBackgroundResource(R.drawable.paywall_button2);


            } else if (variantD == 2) {
                continueButton.setBackgroundResource(R.drawable.paywall_button_blue);

            }


        } else {
            continueButton.setBackgroundResource(R.drawable.paywall_button_purple);
        }

        // Variant E decides the overlay. Variant 1 hides the white layer and arrow. Variant 2
        // hides them and posts DelayedRunnable mode 1 after 1000 ms. Variant 0 keeps them and
        // posts mode 0 after 500 ms. The runnable is kept in pendingRunnable.
        if (variantE != 0) {

            if (variantE == 1) {
                whiteLayerImage.setVisibility(View.GONE);
                rightArrowImage.setVisibility(View.GONE);
            } else if (variantE == 2) {

                whiteLayerImage.setVisibility(View.GONE);
                rightArrowImage.setVisibility(View.GONE);

                pendingRunnable = new DelayedRunnable(this, 1);
                handler.postDelayed(pendingRunnable, 1000);
            }

        } else {

            pendingRunnable = new DelayedRunnable(this, 0);
            handler.postDelayed(pendingRunnable, 500);
        }

        // formatAppName is applied after variant B has set the text, so it works on the chosen max
        // title. The pro title is not passed through it.
        TextView titleTextView = paywallTitleMax;
        CharSequence originalText = titleTextView.getText();
        CharSequence updatedText = RemoteConfig.formatAppName(originalText, getContext());
        titleTextView.setText(updatedText);


        TextView bullet1 = requireView().findViewById(R.id.bullet1);


        if (bullet1 != null) {
            CharSequence text = bullet1.getText();
            CharSequence updatedText2 = RemoteConfig.formatAppName(text, getContext());
            bullet1.setText(updatedText2);
        }


        // Pending purchases are enabled for one-time products, and automatic service reconnection
        // is on. The fragment itself receives purchase updates.
        BillingClient.Builder builder = BillingClient.newBuilder(requireActivity());
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        builder.enableAutoServiceReconnection();
        builder.setListener(this);

        billingClient = builder.build();

        try {
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (IOException) null;
            }

            // Connection is attempted only when a network is active or connecting; with none, the
            // client is built here but startConnection is not called.
            ConnectivityManager connectivityManager2 = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager2.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

            if (isConnected) {
                billingClient.startConnection(new PurchaseCallback(this));
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // PlanSelectClickListener is shared by the continue button (code 0) and the three plan
        // rows (codes 1 to 3).
        closeButton.setOnClickListener(new Credit1ClickListener(this, 0));

        continueButton.setOnClickListener(new PlanSelectClickListener(this, 0));

        weeklyLayout.setOnClickListener(new PlanSelectClickListener(this, 1));

        monthlyLayout.setOnClickListener(new PlanSelectClickListener(this, 2));

        yearlyLayout.setOnClickListener(new PlanSelectClickListener(this, 3));

        manageSubsText.setOnClickListener(new ManageSubsClickListener(0));
    }

    /**
     * Highlights the row and circle for selectedPlanIndex and resets the other two; an index
     * outside 0 to 2 leaves every row as it was.
     */
    public final void updatePlanBackgrounds() {
        switch (selectedPlanIndex) {
            case 0:
                weeklyLayout.setBackgroundResource(R.drawable.selection_focused);
                monthlyLayout.setBackgroundResource(R.drawable.selection);
                yearlyLayout.setBackgroundResource(R.drawable.selection);

                weeklyCircle.setImageResource(R.drawable.select_circle_selected);
                monthlyCircle.setImageResource(R.drawable.select_circle_unselected);
                yearlyCircle.setImageResource(R.drawable.select_circle_unselected);
                break;

            case 1:
                monthlyLayout.setBackgroundResource(R.drawable.selection_focused);
                weeklyLayout.setBackgroundResource(R.drawable.selection);
                yearlyLayout.setBackgroundResource(R.drawable.selection);

                monthlyCircle.setImageResource(R.drawable.select_circle_selected);
                weeklyCircle.setImageResource(R.drawable.select_circle_unselected);
                yearlyCircle.setImageResource(R.drawable.select_circle_unselected);
                break;

            case 2:
                weeklyLayout.setBackgroundResource(R.drawable.selection);
                monthlyLayout.setBackgroundResource(R.drawable.selection);
                yearlyLayout.setBackgroundResource(R.drawable.selection_focused);

                weeklyCircle.setImageResource(R.drawable.select_circle_unselected);
                monthlyCircle.setImageResource(R.drawable.select_circle_unselected);
                yearlyCircle.setImageResource(R.drawable.select_circle_selected);
                break;
        }
    }

    /**
     * Switches the toggle, bullets, title and price box to the max presentation and sets
     * maxSelected. Nothing in this class switches back to pro.
     */
    public final void selectMaxTier() {
        maxSelected = true;
        maxToggle.setBackgroundResource(R.drawable.toggle_pill_selected);
        maxToggle.setTextColor(requireContext().getColor(R.color.black));
        proToggle.setBackgroundResource(R.drawable.toggle_pill_unselected);
        proToggle.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
        proBulletLayout.setVisibility(View.GONE);
        maxBulletLayout.setVisibility(View.VISIBLE);
        paywallTitlePro.setVisibility(View.GONE);
        paywallTitleMax.setVisibility(View.VISIBLE);
        proPriceBox.setVisibility(View.GONE);
        maxPriceBox.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one toggle mode. "visible_max_selected" shows the toggle and selects max, while
     * "invisible_max_only" hides it and selects max. "invisible_pro_only" hides it and leaves pro
     * selected. Any other string, including "visible_pro_selected", shows it without changing the
     * selection.
     */
    public final void applyToggleConfig(String config) {
        Log.d("MAX_TOGGLE", "Remote config pro_max_toggle: " + config);
        LinearLayout toggleContainer = requireView().findViewById(R.id.toggleContainer);

        switch (config) {
            case "visible_max_selected":
                if (toggleContainer != null) toggleContainer.setVisibility(View.VISIBLE);
                selectMaxTier();
                break;
            case "invisible_pro_only":
                if (toggleContainer != null) toggleContainer.setVisibility(View.GONE);
                break;
            case "invisible_max_only":
                if (toggleContainer != null) toggleContainer.setVisibility(View.GONE);
                selectMaxTier();
                break;
            case "visible_pro_selected":
            default:
                if (toggleContainer != null) toggleContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void updateBulletVisibility() {
        // The subtitle and money-back text appear only for the yearly row (index 2); weekly and
        // monthly hide both.
        if (selectedPlanIndex == 0 || selectedPlanIndex == 1) {
            paywallSubtitle.setVisibility(View.GONE);
            moneyBackText.setVisibility(View.GONE);
        } else {
            paywallSubtitle.setVisibility(View.VISIBLE);
            moneyBackText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the three plan price texts from the loaded price strings, or shows check_price until
     * hasPriceData is true. It returns early when the fragment is detached, because getString
     * needs a context.
     */
    public final void updatePriceTexts() {

        if (!isAdded() || getContext() == null) return;
        if (hasPriceData) {
            weeklyPriceText.setText(weeklyPriceString);
            monthlyPriceText.setText(monthlyPriceString);
            yearlyPriceText.setText(yearlyPriceString);

            if (yearlyBilledPrice != null && maxMonthlyPriceText != null) {
                // The max monthly figure is the yearly max price divided by 12 and formatted in
                // currencyCode with the device locale; 59.99 USD gives 4.999, shown as $5.00 in a
                // US locale.
                float monthlyPrice = maxPrice / 12;
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                formatter.setCurrency(Currency.getInstance(currencyCode));
                String monthlyText = formatter.format(monthlyPrice);
                maxMonthlyPriceText.setText(monthlyText);

                // The billed-yearly line uses yearlyBilledPrice as given and is set only when that
                // string is non-null.
                maxYearlyBilledText.setText(getString(R.string.billed_yearly, yearlyBilledPrice));
            }
        } else {
            // Without price data only the three pro rows are reset; the max price texts are left
            // unchanged.
            weeklyPriceText.setText(getString(R.string.check_price));
            monthlyPriceText.setText(getString(R.string.check_price));
            yearlyPriceText.setText(getString(R.string.check_price));
        }
    }

    /**
     * Only a MainActivity host can own the discount dialog, so under any other host this only
     * writes log lines.
     */
    public final void dismissDiscountDialog() {

        Log.d("DiscountDialog", "dismissDiscountDialogIfShowing called");
        Log.d("DiscountDialog", "Activity: " + getActivity());
        Log.d("DiscountDialog", "Is MainActivity: " + (getActivity() instanceof MainActivity));

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).dismissDiscountDialog();
        }

    }
}
