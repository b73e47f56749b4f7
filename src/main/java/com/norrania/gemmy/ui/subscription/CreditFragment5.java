/*
 * Runs a subscription paywall that offers Pro plans (weekly, monthly, yearly) and a Max yearly
 * plan, and sells them through Google Play Billing. onViewCreated binds the views and sets the
 * Pro/Max toggle state. It then picks A/B variants A to E from cached remote config with
 * pickWeightedVariant, maps them to SKU names, titles, toggle mode, button background and card
 * animation, and finally builds and connects the billing client with this fragment as its purchase
 * listener. Purchase results come back through onPurchasesUpdated into handlePurchases, which sets
 * flags, verifies the signature, logs analytics, acknowledges the purchase and leaves through
 * navigateBackOrFinish. selectedPlan, maxSelected, the price fields and paywallActive are shared
 * state read along that path.
 */
package com.norrania.gemmy.ui.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.RemoteConfigLoader;
import com.norrania.gemmy.services.PurchaseService;
import com.norrania.gemmy.services.UsageService;
import com.norrania.gemmy.RemoteConfig;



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

import com.android.billingclient.api.PendingPurchasesParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import subscriptions.SubscriptionProducts;

import app.subscription.Credit5ClickListener;
import subscription.PurchaseFlowListener;
import subscription.BillingCallback;
import app.subscription.CardAnimator;
import app.subscription.BillingPeriodClickListener;
import app.subscription.ManageSubsClickListener;

/**
 * Implements PurchasesUpdatedListener because onViewCreated registers this fragment on the
 * BillingClient builder, so every purchase update from that client comes back through
 * onPurchasesUpdated.
 */
public class CreditFragment5 extends Fragment implements PurchasesUpdatedListener {

    /**
     * SKU names are filled only by the variant A switch in onViewCreated and stay null until then;
     * the listener objects built with this fragment are handed this instance after that point.
     */
    public String weeklySku;
    public String weeklyTrialSku;
    public String monthlySku;
    public String yearlySku;
    public String yearlySpecialSku;
    public String maxYearlySku;

    /**
     * All five variants stay 0 until onViewCreated draws them from remote config weights; onResume
     * and every logPurchaseEvent call send the current values to analytics.
     */
    public int maxPriceVariant = 0; // A: which SKU set
    public int titleVariant = 0;    // B: which title pair
    public int toggleVariant = 0;   // C: which toggle state
    public int buttonVariant = 0;   // D: which button color
    public int animationVariant = 0; // E: which card animation

    // Track the Max yearly price for logging
    public float maxYearlyPrice = 0.01f;

    /**
     * 0 means weekly, 1 monthly and 2 yearly. The update methods react only to these three values,
     * and handlePurchases uses it to pick the logged plan unless maxSelected is true.
     */
    public int selectedPlan;
    /**
     * Created in onViewCreated on the "subs" preferences, so handlePurchases must not run before
     * the view exists; each put is applied right away.
     */
    public SharedPreferences.Editor prefsEditor;
    public ImageView closeButton;
    public TextView savePercentageView;
    public TextView manageSubsView;
    public TextView weeklyPriceInWeekView;
    public TextView monthlyPriceInWeekView;
    public TextView yearlyPriceInWeekView;
    public TextView yearlyPriceView;
    public TextView monthlyPriceView;
    public ImageView circle0View;
    public ImageView circle1View;
    public ImageView circle2View;
    public TextView subtitleView;
    public ImageView whiteLayer;
    public ImageView rightArrow;
    /**
     * Prices are in major currency units. updatePrices shows them only when hasPrices is true, but
     * handlePurchases logs them as purchase amounts whatever hasPrices says.
     */
    public float monthlyPriceValue = 0.01f;
    public float weeklyPriceValue = 0.01f;
    public float yearlyPriceValue = 0.01f;
    /**
     * Gates updatePrices between real formatted prices and the check_price text; it starts false,
     * so the first updatePrices call in onViewCreated shows the check_price text.
     */
    public boolean hasPrices;
    public BillingClient billingClient;
    /**
     * Used as an ISO 4217 code for both on-screen formatting and Facebook purchase logging.
     */
    public String currencyCode = "USD"; // Default fallback

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment, and
     * it runs the delayed card animation.
     */
    public final Handler handler = new Handler();
    /**
     * Holds the CardAnimator posted for variant E values 0 and 2; it stays null for variant 1.
     */
    public Runnable delayedRunnable;
    public TextView toggleProView;
    public TextView toggleMaxView;
    public LinearLayout proBulletPoints;
    public LinearLayout maxBulletPoints;
    /**
     * When true, handlePurchases logs the purchase as max_yearly with maxYearlyPrice and ignores
     * selectedPlan.
     */
    public boolean maxSelected = false;
    /**
     * Set in onViewCreated from the "maxOnly" argument; when true, the variant C toggle setup is
     * skipped so remote config cannot bring the toggle back.
     */
    public boolean maxOnlyMode; // Track if this is dedicated Max-only mode from the fragment arguments

    // Paywall identifier for this fragment
    public final String paywallId = "p5";
    public TextView maxTitleView;

    /**
     * Applies the same Max-selected state as the Max toggle click and the maxOnly block, but
     * leaves the toggle container's visibility alone; the view fields must already be bound by
     * onViewCreated.
     */
    public final void showMaxTier() {
        maxSelected = true;
        toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_selected);
        toggleMaxView.setTextColor(requireContext().getColor(R.color.black));
        toggleProView.setBackgroundResource(R.drawable.toggle_pill_unselected);
        toggleProView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

        proBulletPoints.setVisibility(View.GONE);
        maxBulletPoints.setVisibility(View.VISIBLE);

        // Swap title views
        proTitleView.setVisibility(View.GONE);
        maxTitleView.setVisibility(View.VISIBLE);

        priceBoxPro.setVisibility(View.GONE);
        priceBoxMax.setVisibility(View.VISIBLE);
    }

    public ConstraintLayout priceBoxPro;
    public FrameLayout priceBoxMax;
    public TextView moneyBackView;

    public TextView maxMonthlyPriceView;
    public TextView proTitleView;
    public TextView maxYearlyBilledView;

    public String monthlyPriceText;
    public String yearlyPriceText;

    public String maxYearlyPriceText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_credit5, container, false);
    }

    @Override
    public final void onResume() {
            super.onResume();
        // Cleared on every resume. The analytics logging and the navigation in handlePurchases
        // both require it to be true, so whatever sets it must do so after this point.
        paywallActive = false;
        // Track paywall views
        android.content.SharedPreferences prefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        // The counter persists across sessions in the "subs" preferences; for example, a third
        // showing stores 3, and logPurchaseEvent later reads it as paywall_views_at_purchase.
        int viewCount = prefs.getInt("paywall_view_count", 0) + 1;
        prefs.edit().putInt("paywall_view_count", viewCount).apply();
        Log.d("Paywall", "Paywall view count: " + viewCount);

        // Log Firebase analytics when paywall is displayed with A/B/C/D/E variants
        android.os.Bundle bundle = new android.os.Bundle();
        // Language and country come from the default locale, not from the store account, and are
        // sent both as event params and as user properties.
        java.util.Locale deviceLocale = java.util.Locale.getDefault();
        String deviceLanguage = deviceLocale.getLanguage();
        String deviceCountry = deviceLocale.getCountry();
        bundle.putString("device_language", deviceLanguage);
        bundle.putString("device_country", deviceCountry);
        bundle.putString("paywall_id", paywallId);
        bundle.putInt("variant_a", maxPriceVariant);
        bundle.putInt("variant_b", titleVariant);
        bundle.putInt("variant_c", toggleVariant);
        bundle.putInt("variant_d", buttonVariant);
        bundle.putInt("variant_e", animationVariant);
        com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics =
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(requireContext());
        mFirebaseAnalytics.setUserProperty("device_language", deviceLanguage);
        mFirebaseAnalytics.setUserProperty("device_country", deviceCountry);
        // Runs on each resume, so returning to the paywall from another screen logs
        // paywall_displayed again with the same variant values.
        mFirebaseAnalytics.logEvent("paywall_displayed", bundle);
    }

    // Logs a purchase to analytics with the paywall variants and stores them in the "subs" preferences
    public static void logPurchaseEvent(FragmentActivity activity, String planType, String paywallId,
                                        int variantA, int variantB, int variantC, int variantD, int variantE) {
        // Shares the "subs" preferences file with onResume and handlePurchases, which is how the
        // view counter and the purchase flags meet.
        SharedPreferences prefs = activity.getSharedPreferences("subs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        long now = System.currentTimeMillis();
        // If firstOpenTimeMillis was never stored, the default is now and the result is 0; integer
        // division floors, so 36 hours gives 1 day.
        long daysSinceOpen = (now - prefs.getLong("firstOpenTimeMillis", now)) / 86400000L;
        int paywallViewCount = prefs.getInt("paywall_view_count", 0);

        Bundle bundle = new Bundle();
        bundle.putString("device_language", language);
        bundle.putString("device_country", country);
        bundle.putString("paywall_id", paywallId);
        bundle.putString("plan_type", planType);
        bundle.putBoolean("with_trial", false);
        bundle.putInt("variant_a", variantA);
        bundle.putInt("variant_b", variantB);
        bundle.putInt("variant_c", variantC);
        bundle.putInt("variant_d", variantD);
        bundle.putInt("variant_e", variantE);
        bundle.putLong("days_since_open", daysSinceOpen);
        bundle.putInt("paywall_view_count", paywallViewCount);

        // Unlike onViewCreated, which reads RemoteConfigLoader.cachedConfigs, this loads configs
        // through the activity; only the first config is used, and a null or empty list simply
        // leaves out price_score.
        List<RemoteConfig> configs = RemoteConfigLoader.loadConfigs(activity);
        // Starts as the Max event name, so the max_yearly case in the switch below can break
        // without assigning and still log under this name.
        String eventName = "max_yearly";
        if (configs != null && !configs.isEmpty()) {
            RemoteConfig config = configs.get(0);
            Map<String, Map<String, Integer>> scores;
            // Max purchases are scored from the separate Max table, and every other plan type from
            // the Pro table.
            if ("max_yearly".equals(planType)) {
                scores = config.getMaxPriceScores();
                Log.d("REMOTE", "Using max_price_scores for MAX plan");
            } else {
                scores = config.getPriceScores();
            }
            if (scores != null) {
                // Scores are keyed by the SKU set variant, then by plan type
                Map<String, Integer> variantScores = scores.get(String.valueOf(variantA));
                // Lookup is variant A as a string, then plan type; for example, variantA 2 and
                // "yearly" reads scores["2"]["yearly"], and a missing level at any step just
                // leaves price_score unset.
                if (variantScores != null) {
                    Integer score = variantScores.get(planType);
                    if (score != null) {
                        double scoreValue = score.intValue();
                        bundle.putDouble("price_score", scoreValue);
                        Log.d("REMOTE", "Logged score: " + scoreValue + " for " + planType + " (trial: false)");
                    }
                }
            }
        }

        analytics.setUserProperty("device_language", language);
        analytics.setUserProperty("device_country", country);
        // Unknown plan types log as sub_generic, so a new plan string still produces an event.
        switch (planType) {
            case "weekly":
                eventName = "sub_weekly";
                break;
            case "yearly":
                eventName = "sub_yearly";
                break;
            case "monthly":
                eventName = "sub_monthly";
                break;
            case "yearly_special":
                eventName = "sub_special";
                break;
            case "max_yearly":
                break;
            default:
                eventName = "sub_generic";
                break;
        }
        analytics.logEvent(eventName, bundle);

        // These keys overwrite the previous purchase's values, so only the latest purchase's plan,
        // paywall and variants are kept.
        editor.putString("active_plan_type", planType);
        editor.putString("last_paywall_id", paywallId);
        editor.putInt("variant_a", variantA);
        editor.putInt("variant_b", variantB);
        editor.putInt("variant_c", variantC);
        editor.putInt("variant_d", variantD);
        editor.putInt("variant_e", variantE);
        editor.putLong("days_since_open", daysSinceOpen);
        editor.putInt("paywall_views_at_purchase", paywallViewCount);
        // The key carries the plan type, for example initial_purchase_stamp_weekly, so each plan
        // keeps its own timestamp, which is overwritten on every call.
        editor.putLong("initial_purchase_stamp_" + planType, now);
        editor.apply();
    }

    /**
     * Returns the numeric key of one entry, chosen with probability weight over total; a null or
     * empty map, an all-zero total or a non-numeric chosen key gives 0.
     */
    public static int pickWeightedVariant(Map<String, Integer> weights) {
        if (weights == null || weights.isEmpty()) return 0;
        int total = 0;
        for (int w : weights.values()) total += w;
        if (total == 0) return 0;
        // r runs from 1 to total. With weights {"0":70,"1":30} and entries in that order, r from 1
        // to 70 returns 0 and r from 71 to 100 returns 1; the map's order changes which r values
        // map to which key but not the odds.
        int r = new Random().nextInt(total) + 1;
        int sum = 0;
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            // An entry with weight 0 never raises the sum past r, so it can never be chosen.
            sum += e.getValue();
            if (r <= sum) {
                try { return Integer.parseInt(e.getKey()); } catch (NumberFormatException ex) { return 0; }
            }
        }
        return 0;
    }

    // Helper to launch subscription
    public static void launchPurchaseFlow(CreditFragment5 fragment, String skuId) {
        // Only queries the details of one subscription product; the actual billing flow is started
        // by PurchaseFlowListener once the query answers, so this returns before anything is
        // shown.
        Log.d("Purchase", "Purchase attempted:" + skuId);

        // "subs" is the Play Billing product type string for subscriptions, so one-time products
        // cannot be bought through this helper.
        String productType = "subs";
        Log.d("Purchase", "Product type:" + productType);

        QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
        product.setProductId(skuId);
        product.setProductType(productType);

        // The product list holds exactly one entry, the SKU passed in, such as a value from the
        // SKU fields set by variant A.
        ImmutableList productList = ImmutableList.of(product.build());

        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productList);
        QueryProductDetailsParams queryParams = paramsBuilder.build();

        // Query the product details; the listener continues the flow
        fragment.billingClient.queryProductDetailsAsync(queryParams, new PurchaseFlowListener(fragment));
    }

    // Called when a purchase finishes
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Results that arrive after the fragment is detached are dropped, since handlePurchases
        // needs a context and the preferences editor.
        if (isAdded()) {
            int responseCode = billingResult.getResponseCode();
            // Code 0 is BillingResponseCode.OK. Cancellations and other errors match neither
            // branch and are ignored silently.
            if (responseCode == 0 && purchases != null) { // OK
                handlePurchases(purchases);
                return;
            }
            // Instead of failing, owned subscriptions are queried again and the same
            // PurchaseFlowListener handles the answer, so an already-owned product can still go
            // through the purchase handling.
            if (responseCode == 7) { // Item already owned
                // User already has this item - just refresh purchases
                QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder();
                queryParams.setProductType("subs");
                billingClient.queryPurchasesAsync(queryParams.build(), new PurchaseFlowListener(this));
            }
        }
    }

    /**
     * Read by handlePurchases to decide whether to log analytics and leave the screen; onResume
     * resets it to false.
     */
    public boolean paywallActive;
    /**
     * One callback instance built with this fragment is reused for every acknowledgePurchase call.
     */
    public final BillingCallback acknowledgeCallback = new BillingCallback(this);

    /**
     * Maps the toggle mode strings from variant C to the toggle container's visibility and the
     * selected tier. Unknown strings fall into the default branch, which shows the toggle and
     * leaves the current selection alone.
     */
    public final void applyToggleVisibility(String value) {
        Log.d("MAX_TOGGLE", "Remote config pro_max_toggle: " + value);
        LinearLayout toggle = requireView().findViewById(R.id.toggleContainer);
        // Pro-only mode just hides the toggle and relies on the Pro state that onViewCreated has
        // already set up.
        switch (value) {
            case "visible_max_selected":
                if (toggle != null) {
                    toggle.setVisibility(View.VISIBLE);
                }
                showMaxTier();
                break;
            case "invisible_pro_only":
                if (toggle != null) {
                    toggle.setVisibility(View.GONE);
                }
                break;
            case "invisible_max_only":
                if (toggle != null) {
                    toggle.setVisibility(View.GONE);
                }
                showMaxTier();
                break;
            case "visible_pro_selected":
            default:
                if (toggle != null) {
                    toggle.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // Updates UI based on selected plan
    public final void updateSelectedPlan() {
        // Redraws the three plan rows and their radio circles from selectedPlan; values other than
        // 0, 1 and 2 leave the current drawables as they are.
        switch (selectedPlan) {
            case 0 -> { // Weekly
                weeklyOption.setBackgroundResource(R.drawable.paywall_option_selected);
                monthlyOption.setBackgroundResource(R.drawable.paywall_option);
                yearlyOption.setBackgroundResource(R.drawable.paywall_option);

                circle0View.setImageResource(R.drawable.select_circle_selected);
                circle1View.setImageResource(R.drawable.select_circle_unselected);
                circle2View.setImageResource(R.drawable.select_circle_unselected);


            }
            case 1 -> { // Monthly
                weeklyOption.setBackgroundResource(R.drawable.paywall_option);
                monthlyOption.setBackgroundResource(R.drawable.paywall_option_selected);
                yearlyOption.setBackgroundResource(R.drawable.paywall_option);

                circle0View.setImageResource(R.drawable.select_circle_unselected);
                circle1View.setImageResource(R.drawable.select_circle_selected);
                circle2View.setImageResource(R.drawable.select_circle_unselected);

            }
            case 2 -> { // Yearly
                weeklyOption.setBackgroundResource(R.drawable.paywall_option);
                monthlyOption.setBackgroundResource(R.drawable.paywall_option);
                yearlyOption.setBackgroundResource(R.drawable.paywall_option_selected);

                circle0View.setImageResource(R.drawable.select_circle_unselected);
                circle1View.setImageResource(R.drawable.select_circle_unselected);
                circle2View.setImageResource(R.drawable.select_circle_selected);
            }
        }
    }



    /**
     * Any value other than 0 or 1 counts as yearly here, so the subtitle and money-back text show
     * for it.
     */
    public final void updateMoneyBackVisibility() {
        // Subtitle and money-back hidden for weekly=0 and monthly=1, shown for yearly=2
        if (selectedPlan == 0 || selectedPlan == 1) {
            subtitleView.setVisibility(View.GONE);
            moneyBackView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            moneyBackView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Safe to call before prices load: it returns when detached and otherwise writes either
     * formatted prices or the check_price text into whichever views are non-null.
     */
    public final void updatePrices() {
        if (!isAdded() || getContext() == null) return;

        // Create NumberFormat with detected currency
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // An invalid currencyCode makes Currency.getInstance throw; the formatter then keeps the
        // currency of the default locale.
        try {
            formatter.setCurrency(Currency.getInstance(currencyCode));
        } catch (Exception e) {
            // Fallback to default if currency code is invalid
        }

        if (hasPrices) {
            if (weeklyPriceInWeekView != null)
                weeklyPriceInWeekView.setText(formatter.format(weeklyPriceValue));
            // Weekly equivalent of the monthly price using 4.33 weeks per month; for example, 9.99
            // shows as about 2.31.
            if (monthlyPriceInWeekView != null)
                monthlyPriceInWeekView.setText(formatter.format(monthlyPriceValue / 4.33f));
            // Weekly equivalent of the yearly price over 52 weeks; for example, 49.99 shows as
            // about 0.96.
            if (yearlyPriceInWeekView != null)
                yearlyPriceInWeekView.setText(formatter.format(yearlyPriceValue / 52f));

            if (yearlyPriceView != null && yearlyPriceText != null) {
                String text = getString(R.string.just_x_per_year, yearlyPriceText);
                yearlyPriceView.setText(text);
            }

            if (monthlyPriceView != null && monthlyPriceText != null) {
                monthlyPriceView.setText(monthlyPriceText);
            }
            // The saving compares the weekly price with the yearly price per week. With weekly
            // 4.99 and yearly 49.99, (4.99 - 0.9613) / 4.99 * 100 is about 80.7, shown as 80 after
            // int truncation; a zero weekly price skips this, which avoids dividing by zero.
            if (savePercentageView != null && weeklyPriceValue > 0) {
                float weekly = weeklyPriceValue;
                float yearlyPerWeek = yearlyPriceValue / 52f;
                float percent = (weekly - yearlyPerWeek) / weekly * 100f;

                // A yearly plan that costs the same or more per week gives a percentage of zero or
                // less, so the badge is hidden.
                if (percent > 0) {
                    String percentText = getString(R.string.save_percentage, (int) percent);
                    savePercentageView.setText(percentText);
                    savePercentageView.setVisibility(View.VISIBLE);
                } else {
                    savePercentageView.setVisibility(View.GONE);
                }
            }
            // The Max views update only once maxYearlyPriceText is set, and the monthly figure is
            // computed from the float maxYearlyPrice, not from the text.
            if (maxYearlyPriceText != null && maxMonthlyPriceView != null) {
                float maxMonthlyEquiv = maxYearlyPrice / 12f;
                String maxMonthlyText = formatter.format(maxMonthlyEquiv);
                maxMonthlyPriceView.setText(maxMonthlyText);

                String maxYearlyBilledText = getString(R.string.billed_yearly, maxYearlyPriceText);
                maxYearlyBilledView.setText(maxYearlyBilledText);
            }

        } else {
        // Without prices, the Pro rows show check_price and the badge is hidden, but the Max price
        // views keep whatever text they had.
        String checkPrice = getString(R.string.check_price);
        if (weeklyPriceInWeekView != null) weeklyPriceInWeekView.setText(checkPrice);
        if (monthlyPriceInWeekView != null) monthlyPriceInWeekView.setText(checkPrice);
        if (yearlyPriceInWeekView != null) yearlyPriceInWeekView.setText(checkPrice);
            if (yearlyPriceView != null) yearlyPriceView.setText("");
            if (monthlyPriceView != null) monthlyPriceView.setText("");
            if (savePercentageView != null) savePercentageView.setVisibility(View.GONE);

    }
}

    /**
     * Setup order matters: views are bound first, then the default Pro state, then the maxOnly
     * override, and only after that the remote variants and billing, since the later steps use the
     * bound views and the maxOnlyMode flag.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        boolean isSpecial = false;
        Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            isSpecial = extras.getBoolean("IsSpecial", false);
        }


        // All views are looked up through requireView(), which is already the view returned by
        // onCreateView at this point.
        continueButton = requireView().findViewById(R.id.buttonContinue);
        manageSubsView = requireView().findViewById(R.id.textManageSubs);
        TextView cancelAnytimeView = requireView().findViewById(R.id.textCancelAnytime);
        weeklyOption = requireView().findViewById(R.id.layoutWeekly);
        monthlyOption = requireView().findViewById(R.id.layoutMonthly);
        yearlyOption = requireView().findViewById(R.id.layoutYearly);
        weeklyPriceInWeekView = requireView().findViewById(R.id.priceWeeklyInWeek);
        monthlyPriceInWeekView = requireView().findViewById(R.id.priceMonthlyInWeek);
        yearlyPriceInWeekView = requireView().findViewById(R.id.priceYearlyInWeek);
        yearlyPriceView = requireView().findViewById(R.id.yearlyPrice);
        monthlyPriceView = requireView().findViewById(R.id.monthlyPrice);
        savePercentageView = requireView().findViewById(R.id.textSavePercentage);
        circle0View = requireView().findViewById(R.id.circle0);
        circle1View = requireView().findViewById(R.id.circle1);
        circle2View = requireView().findViewById(R.id.circle2);

        proTitleView = requireView().findViewById(R.id.paywallTitlePro);
        maxTitleView = requireView().findViewById(R.id.paywallTitleMax);
        subtitleView = requireView().findViewById(R.id.paywallSubtitle);
        whiteLayer = requireView().findViewById(R.id.whiteLayer);
        rightArrow = requireView().findViewById(R.id.rightArrow);
        closeButton = requireView().findViewById(R.id.paywall_close_button);
        toggleProView = requireView().findViewById(R.id.togglePro);
        toggleMaxView = requireView().findViewById(R.id.toggleMax);
        LinearLayout mainLayout = requireView().findViewById(R.id.mainLayout);
        priceBoxPro = requireView().findViewById(R.id.priceBoxPro);
        priceBoxMax = requireView().findViewById(R.id.priceBoxMax);
        moneyBackView = requireView().findViewById(R.id.textMoneyBack);
// Hide Max price box initially
        priceBoxMax.setVisibility(View.GONE);

// Hide Max title initially
        maxTitleView.setVisibility(View.GONE);

        maxMonthlyPriceView = requireView().findViewById(R.id.textMaxMonthlyPrice);
        maxYearlyBilledView = requireView().findViewById(R.id.textMaxYearlyBilled);
        proBulletPoints = requireView().findViewById(R.id.proBulletPoints);
        maxBulletPoints = requireView().findViewById(R.id.maxBulletPoints);

// Default: show Pro bullets
        proBulletPoints.setVisibility(View.VISIBLE);
        maxBulletPoints.setVisibility(View.GONE);
        // Default visual state is Pro selected, matching maxSelected being false; the maxOnly
        // block or variant C may switch it to Max further down.
        toggleProView.setBackgroundResource(R.drawable.toggle_pill_selected);
        toggleProView.setTextColor(requireContext().getColor(R.color.black));
        toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_unselected);
        toggleMaxView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
        Log.d("MAX_TOGGLE", "togglePro: " + (toggleProView != null ? "FOUND" : "NULL"));
        Log.d("MAX_TOGGLE", "toggleMax: " + (toggleMaxView != null ? "FOUND" : "NULL"));
        // The Pro tab only swaps the visible content and maxSelected; it leaves selectedPlan
        // alone, so the previously chosen billing period stays when the user switches back from
        // Max.
        toggleProView.setOnClickListener(v -> {

            maxSelected = false;

            // Pro box selected
            toggleProView.setBackgroundResource(R.drawable.toggle_pill_selected);
            toggleProView.setTextColor(requireContext().getColor(R.color.black));

            // Max box deselected
            toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_unselected);
            toggleMaxView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

            // Show Pro bullets
            proBulletPoints.setVisibility(View.VISIBLE);
            maxBulletPoints.setVisibility(View.GONE);

            // Show Pro title
            proTitleView.setVisibility(View.VISIBLE);
            maxTitleView.setVisibility(View.GONE);

            // Show Pro price box
            priceBoxPro.setVisibility(View.VISIBLE);
            priceBoxMax.setVisibility(View.GONE);


        });




        // Mirrors showMaxTier; after this, handlePurchases logs any purchase as max_yearly
        // whatever period row is highlighted.
        toggleMaxView.setOnClickListener(v -> {

            maxSelected = true;


            // Max box selected
            toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_selected);
            toggleMaxView.setTextColor(requireContext().getColor(R.color.black));

            // Pro box deselected
            toggleProView.setBackgroundResource(R.drawable.toggle_pill_unselected);
            toggleProView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

            // Show Max bullets
            proBulletPoints.setVisibility(View.GONE);
            maxBulletPoints.setVisibility(View.VISIBLE);

            // Show Max title
            proTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.VISIBLE);

            // Show Max price box
            priceBoxPro.setVisibility(View.GONE);
            priceBoxMax.setVisibility(View.VISIBLE);


        });



        // Check if the fragment arguments request maxOnly mode
        Bundle arguments = getArguments();
        // The argument only ever turns Max-only mode on; without it, maxOnlyMode is explicitly
        // false so variant C decides the toggle.
        if (arguments != null && arguments.getBoolean("maxOnly", false)) {
            Log.d("MAX_TOGGLE", "maxOnly mode - hiding toggle and selecting MAX");
            maxOnlyMode = true;

            // Hide the toggle completely
            LinearLayout toggleContainer = requireView().findViewById(R.id.toggleContainer);
            if (toggleContainer != null) {
                toggleContainer.setVisibility(View.GONE);
            }

            // Select MAX plan
            maxSelected = true;
            toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_selected);
            toggleMaxView.setTextColor(requireContext().getColor(R.color.black));
            toggleProView.setBackgroundResource(R.drawable.toggle_pill_unselected);
            toggleProView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

            // Show Max bullets
            proBulletPoints.setVisibility(View.GONE);
            maxBulletPoints.setVisibility(View.VISIBLE);

            // Show Max title
            proTitleView.setVisibility(View.GONE);
            maxTitleView.setVisibility(View.VISIBLE);

            // Show Max price box
            priceBoxPro.setVisibility(View.GONE);
            priceBoxMax.setVisibility(View.VISIBLE);
        } else {
            maxOnlyMode = false;
        }

        String prefFileName = "subs";
        // Writes go to the same "subs" preferences file that onResume and logPurchaseEvent use.
        prefsEditor = requireActivity()
            .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
            .edit();

        // Default to Yearly
       selectedPlan =2; // 0=Weekly, 1=Monthly, 2=Yearly
        // Yearly is the default plan, and these calls paint the rows, the subtitle and money-back
        // visibility, and the price text (check_price at this point, since hasPrices is still
        // false).
        updatePrices();
        updateSelectedPlan();
        updateMoneyBackVisibility();
        updatePrices();


        // Apply per-paywall A/B/C/D/E variants
        RemoteConfig remoteConfigP4 = null;

        // Uses only configs already cached by RemoteConfigLoader; if nothing is cached, all
        // variants stay 0 and the screen uses the default SKUs, title, toggle, button and
        // animation.
        List<RemoteConfig> configs = RemoteConfigLoader.cachedConfigs;
        if (configs != null && !configs.isEmpty()) {
            remoteConfigP4 = configs.get(0);
        }

        // Weights are looked up by this paywall's id, then by variable letter a to e, each mapping
        // a variant number string to its weight.
        if (remoteConfigP4 != null && remoteConfigP4.getVariableWeights() != null) {
            Map<String, Map<String, Integer>> vw = remoteConfigP4.getVariableWeights().get(paywallId);
            if (vw != null) {
                // Each variable is drawn on its own, so a view can get any combination of
                // variants; a missing letter map gives 0 for that variable.
                maxPriceVariant = pickWeightedVariant(vw.get("a"));
                titleVariant = pickWeightedVariant(vw.get("b"));
                toggleVariant = pickWeightedVariant(vw.get("c"));
                buttonVariant = pickWeightedVariant(vw.get("d"));
                animationVariant = pickWeightedVariant(vw.get("e"));
                Log.d("Remote", paywallId + " A=" + maxPriceVariant + ", B=" + titleVariant +
                    ", C=" + toggleVariant + ", D=" + buttonVariant + ", E=" + animationVariant);
            }
        }

        // A: SKU set variant -> SKU IDs (v1, v2, v3, v4)
        switch (maxPriceVariant) {
            // Variant A picks the SKU set by suffix; a value outside 0 to 3 matches no case and
            // leaves the SKU fields as they were, null on first creation.
            case 1: // v2
                weeklySku = "weekly_v2";
                weeklyTrialSku = "weekly_trial_v2";
                monthlySku = "monthly_v2";
                yearlySku = "yearly_v2";
                yearlySpecialSku = "yearly_special_v2";
                maxYearlySku = "max_yearly_v2";
                break;
            case 2: // v3
                weeklySku = "weekly_v3";
                weeklyTrialSku = "weekly_trial_v3";
                monthlySku = "monthly_v3";
                yearlySku = "yearly_v3";
                yearlySpecialSku = "yearly_special_v3";
                maxYearlySku = "max_yearly_v3";
                break;
            case 3: // v4
                weeklySku = "weekly_v4";
                weeklyTrialSku = "weekly_trial_v4";
                monthlySku = "monthly_v4";
                yearlySku = "yearly_v4";
                yearlySpecialSku = "yearly_special_v4";
                maxYearlySku = "max_yearly_v1";
                break;
            case 0: // normal (v1)
                weeklySku = "weekly_v1";
                weeklyTrialSku = "weekly_trial";
                monthlySku = "monthly_v1";
                yearlySku = "yearly_v1";
                yearlySpecialSku = "yearly_special_v1";
                maxYearlySku = "max_yearly_v1";
                break;
        }

        // B: Title variant
        switch (titleVariant) {
            // Variant B sets both titles at once so the toggle can swap between matching Pro and
            // Max titles; an unmatched value keeps the titles from the layout.
            case 1:
                proTitleView.setText(getString(R.string.paywall_main_title_1));
                maxTitleView.setText(getString(R.string.paywall_max_title_1));
                break;
            case 2:
                proTitleView.setText(getString(R.string.upgrade_today_for_prompts));
                maxTitleView.setText(getString(R.string.upgrade_to_max_prompt));
                break;
            case 0: // default title
                proTitleView.setText(getString(R.string.unlock_unlimited_access));
                maxTitleView.setText(getString(R.string.unlock_unlimited_access));
                break;
        }

        // C: Toggle visibility (skip if maxOnly mode - already configured)
        if (!maxOnlyMode) {
            // Variant numbers map to the mode strings of applyToggleVisibility; an unmatched value
            // leaves the toggle as the layout and defaults set it.
            switch (toggleVariant) {
                case 1: // B: Visible, Max selected
                    applyToggleVisibility("visible_max_selected");
                    break;
                case 2: // C: Hidden, Pro only
                    applyToggleVisibility("invisible_pro_only");
                    break;
                case 3: // D: Hidden, Max only
                    applyToggleVisibility("invisible_max_only");
                    break;
                case 0: // Normal, visible, Pro selected
                    applyToggleVisibility("visible_pro_selected");
                    break;
            }
        }

        // D: Button color
        switch (buttonVariant) {
            // Variant D changes only the continue button's background drawable.
            case 1: // B: paywall_button2
                continueButton.setBackgroundResource(R.drawable.paywall_button2);
                break;
            case 2: // C: Blue
                continueButton.setBackgroundResource(R.drawable.paywall_button_blue);
                break;
            case 0: // Continue Button purple
                continueButton.setBackgroundResource(R.drawable.paywall_button_purple);
                break;
        }

        // E: Card animation (use animation_variant for this paywall, not global)
        switch (animationVariant) {
            // Variant 1 hides the white layer and arrow and schedules no animator; an unmatched
            // value leaves them visible without an animator.
            case 1: // B: Disabled
                whiteLayer.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                break;
            case 2: // C: Hidden layer, animator after 1s
                whiteLayer.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                // Variant 2 hides the layer and arrow and starts CardAnimator mode 1 after 1000
                // ms; variant 0 below keeps them visible and starts mode 0 after 500 ms.
                delayedRunnable = new CardAnimator(this, 1);
                handler.postDelayed(delayedRunnable, 1000);
                break;
            case 0: // Animator after 0.5s
                delayedRunnable = new CardAnimator(this, 0);
                handler.postDelayed(delayedRunnable, 500);
                break;
        }

        // Runs after the title switch so the app name formatting applies to the text chosen by
        // variant B rather than to the layout text.
        TextView appNameTextView = maxTitleView;
        appNameTextView.setText(
            RemoteConfig.formatAppName(
                appNameTextView.getText(),
                getContext()
            )
        );
        TextView appNameView = requireView()
            .findViewById(R.id.textAccessGemini);
        if (appNameView != null) {
            appNameView.setText(
                RemoteConfig.formatAppName(
                    appNameView.getText(),
                    getContext()
                )
            );
        }
        // Initialize Play Billing
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(requireActivity());
        // Pending purchases must be enabled for one-time products to build the client, and pending
        // subscription states then reach handlePurchases as state 2.
        billingBuilder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        // Lets the client reconnect on its own if the billing service drops after startConnection.
        billingBuilder.enableAutoServiceReconnection();
        // Routes every purchase update from this client to onPurchasesUpdated on this fragment.
        billingBuilder.setListener(this);
        billingClient = billingBuilder.build();

        // Without an active or connecting network, the client is built but never connected here,
        // and BillingCallback is not started.
        ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connect only if there is an active network connection
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting())
            billingClient.startConnection(new BillingCallback(this));

        // Button click listeners
        closeButton.setOnClickListener(new Credit5ClickListener(this, 0));

        // The listener index is not selectedPlan: continue is 0 and the weekly, monthly and yearly
        // rows are 1, 2 and 3, while selectedPlan numbers those rows 0, 1 and 2.
        continueButton.setOnClickListener(new BillingPeriodClickListener(this, 0));
        weeklyOption.setOnClickListener(new BillingPeriodClickListener(this, 1));
        monthlyOption.setOnClickListener(new BillingPeriodClickListener(this, 2));
        yearlyOption.setOnClickListener(new BillingPeriodClickListener(this, 3));
        // Manage subscriptions gets only an index and no fragment reference.
        manageSubsView.setOnClickListener(new ManageSubsClickListener(3));

    }

    /**
     * For each purchase, entitlement flags and server registration run first, based on the product
     * ids alone; then only purchased-state items go through signature verification, analytics and
     * acknowledgement. One failed signature returns from the whole method, so later purchases in
     * the list are not handled.
     */
    public final void handlePurchases(List purchases) {
        // The list arrives raw from the billing callbacks and is cast to Purchase elements.
        for (Purchase purchase : (List<Purchase>) purchases) {
            Log.d("sku", "OWNED PRODUCTS:" + purchase.getProducts());

            // Checks the product ids against SubscriptionProducts; only recognized products set
            // isBought, and Max products also set isMax.
            boolean subscriptionPurchased = SubscriptionProducts.isValidProduct(purchase.getProducts());
            boolean isMaxTier = SubscriptionProducts.isMaxProduct(purchase.getProducts());

            if (subscriptionPurchased) {
                prefsEditor.putBoolean("isBought", true).apply();

                // Set MAX tier specific flag
                if (isMaxTier) {
                    prefsEditor.putBoolean("isMax", true).apply();
                    Log.d("purchase", "MAX tier purchase detected");
                }

                // Check for reinstall credits
                UsageService.checkReinstallCredits(requireContext());

                // Registers the purchase asynchronously with the tier name "max" or "pro", based
                // on the product ids, not on the toggle state.
                PurchaseService.registerPurchaseAsync(requireContext(), purchase, isMaxTier ? "max" : "pro");
            }

            if (purchase.getPurchaseState() == 1) { // Purchased
                // Holds the purchase's original JSON, which is the exact signed data that the
                // verification below needs.
                String orderId = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                boolean validated = false;
                try {
                    String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjzUWXxyBdzBMKtLikF1wluOY2n5CyT6FHiN6NOY1L0hCkeDx8ReDK+ovGJhShV/7IWrzYZHoQXXloiUYMjpqNfLBpgSvh/bo9PqpnHOyQCyv9AaatUbS0wllEtQq0mAxLuc1o3Qx2R0BIjIiGKwbRpQLw4WW03HBq30kwdCRQ/CaFw5FoZ8v8lIz6CqfegBhbHplCH/Hu2CDwk3swU+o9TTogzIfsjqmAurMylw2c75A6phbfACNDFrYpSGN4TVdih+dkFiD6DezMVNrzplXQtRQOctRgIKtYPAyJE3c+cntpWzkWoxm22vC3zHZ0z3ny6/VKv5CJRUM59CzmRNBKQIDAQAB";
                    // The key is read as an X.509 RSA public key, and the Play signature is
                    // checked as SHA1withRSA over the original JSON bytes. Any exception while
                    // decoding or verifying leaves validated false.
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT));
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey publicKey = keyFactory.generatePublic(keySpec);

                    Signature signature1 = Signature.getInstance("SHA1withRSA");
                    signature1.initVerify(publicKey);
                    signature1.update(orderId.getBytes());  // Original message data
                    validated = signature1.verify(Base64.decode(signature, Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An unverified purchase shows a toast and ends the whole loop, so it is neither
                // logged nor acknowledged here.
                if (!validated) {
                    Toast.makeText(requireContext().getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return; // Exit early on an invalid signature
                }

                // Analytics are logged only while paywallActive is true, which onResume clears, so
                // purchases restored with the flag false are not counted here.
                if (paywallActive) {
                    // Get the currently selected plan from your UI
                    int activePlanType = selectedPlan;
                    // The Max branch logs maxYearlyPrice even if the selected period row is weekly
                    // or monthly.
                    if (maxSelected) {
                        // Log purchase to Facebook using actual Max yearly price
                        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                        // The Facebook logger is skipped when its crash shield marks the logger or
                        // its class as crashing, and any throwable from logPurchase is handed back
                        // to that shield.
                        BigDecimal purchaseAmount = BigDecimal.valueOf(maxYearlyPrice);
                        Currency currency = Currency.getInstance(currencyCode);
                        // Skip when Facebook's crash shield has disabled the logger
                        if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                            try {
                                logger.logPurchase(purchaseAmount, currency, null);
                            } catch (Throwable t) {
                                com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                            }
                        }
                        Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + maxYearlyPrice);

                        // Log MAX yearly purchase with remote config scores
                        logPurchaseEvent(requireActivity(), "max_yearly", paywallId, maxPriceVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                    } else {
                    // Pro purchases are logged by the highlighted row, so the amount is the
                    // displayed plan's price rather than a price read from the purchase.
                    switch (activePlanType) {
                        case 0: // Weekly Plan
                            com.facebook.appevents.AppEventsLogger logger1 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                            BigDecimal purchaseAmount1 = BigDecimal.valueOf(weeklyPriceValue);
                            Currency currency1 = Currency.getInstance(currencyCode);
                            if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger1) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                try {
                                    logger1.logPurchase(purchaseAmount1, currency1, null);
                                } catch (Throwable t) {
                                    com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                }
                            }
                            Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + weeklyPriceValue);

                            // Log weekly purchase with remote config scores
                            logPurchaseEvent(requireActivity(), "weekly", paywallId, maxPriceVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                            break;

                        case 1: // Monthly Plan
                            com.facebook.appevents.AppEventsLogger logger2 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                            BigDecimal purchaseAmount2 = BigDecimal.valueOf(monthlyPriceValue);
                            Currency currency2 = Currency.getInstance(currencyCode);
                            if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger2) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                try {
                                    logger2.logPurchase(purchaseAmount2, currency2, null);
                                } catch (Throwable t) {
                                    com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                }
                            }
                            Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + monthlyPriceValue);

                            // Log monthly purchase with remote config scores
                            logPurchaseEvent(requireActivity(), "monthly", paywallId, maxPriceVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                            break;

                        case 2: // Yearly Plan
                            com.facebook.appevents.AppEventsLogger logger3 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                            BigDecimal purchaseAmount3 = BigDecimal.valueOf(yearlyPriceValue);
                            Currency currency3 = Currency.getInstance(currencyCode);
                            if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger3) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                try {
                                    logger3.logPurchase(purchaseAmount3, currency3, null);
                                } catch (Throwable t) {
                                    com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                }
                            }
                            Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + yearlyPriceValue);

                            // Log yearly purchase with remote config scores
                            logPurchaseEvent(requireActivity(), "yearly", paywallId, maxPriceVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                            break;
                    }
                }
                }

                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    // Subscriptions must be acknowledged, and only purchases that are not
                    // acknowledged yet get the call, so repeated updates do not acknowledge twice.
                    String purchaseToken = purchase.getPurchaseToken();

                    if (purchaseToken == null) {
                        okhttp3.Exceptions.throwIllegalArgumentMessage("Purchase token must be set");
                        return;
                    }

                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchaseToken);



                    // The acknowledgement is asynchronous and its result goes to
                    // acknowledgeCallback; the code below runs right away without waiting for it.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), acknowledgeCallback);
                    Log.d("purchase", "PRODUCT ACKNOWLEDGED");
                    // When the paywall is active, the discount dialog flag is cleared and any open
                    // discount dialog closed before leaving, so it does not show again after a
                    // purchase.
                    if (isAdded() && paywallActive) {
                        RemoteConfigLoader.showDiscountDialog = false;

                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).dismissDiscountDialog();
                        }

                        navigateBackOrFinish();
                    }



                } else {
                    // An already acknowledged purchase takes the same exit path as a new one,
                    // without another acknowledgement.
                    Log.d("purchase", "PURCHASE COMPLETE");
                    if (isAdded() && paywallActive) {
                        RemoteConfigLoader.showDiscountDialog = false;

                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).dismissDiscountDialog();
                        }

                        navigateBackOrFinish();
                    }

                }
            }
            else if(purchase.getPurchaseState() == 2) { // Pending
                // Pending purchases get no acknowledgement or navigation here, but recognized
                // products have already set isBought above.
                Log.d("purchase", "Purchase is Pending. Please complete Transaction");
            }
            else if(purchase.getPurchaseState() == 0) { // Unspecified
                Log.d("purchase", "PURCHASE STATUS UNKNOWN");
            }
        }
    }

    /**
     * Tries navigation first: up when this paywall is the current destination, or pop back to home
     * when another destination is current. Only when no NavController is found, or it has no
     * current destination, does it finish the host activity, and never when that host is
     * MainActivity.
     */
    public final void navigateBackOrFinish() {
        if (isAdded()) {
            try {
                View view = getView();
                if (view != null) {
                    // findNavController throws IllegalStateException when the view is not inside a
                    // NavHost, which the catch below turns into the finish path.
                    NavController navController = Navigation.findNavController(view);

                    // Check current destination before popping
                    if (navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() == R.id.creditFrag5) {
                        // The destination check lets the same method run from a stale callback
                        // without popping a screen that has already replaced this one.
                        navController.navigateUp();
                        return;
                    }

                    // Otherwise pop back to home
                    if (navController.getCurrentDestination() != null) {
                        Log.d("CreditFragment3", "Destination changed, using popBackStack");
                        // inclusive is false, so home stays on the back stack and everything above
                        // it is removed.
                        navController.popBackStack(R.id.navigation_home, false);
                        return;
                    }
                }
            } catch (IllegalStateException e) {
                // This tag is shared with another paywall's code, so logs from both fragments
                // appear under it.
                Log.d("CreditFragment3", "No NavController found, finishing activity");
            }

            // MainActivity is never finished here, since closing it would close the main screen
            // instead of just the paywall.
            if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
                getActivity().finish();
            }

        }
    }

    /**
     * Bound in onViewCreated and used as the plan rows and the continue button. Their backgrounds
     * are swapped by updateSelectedPlan and by variant D.
     */
    public ConstraintLayout continueButton;
    public ConstraintLayout weeklyOption;
    public ConstraintLayout monthlyOption;
    public ConstraintLayout yearlyOption;
}
