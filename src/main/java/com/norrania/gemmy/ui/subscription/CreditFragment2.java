/*
 * Runs the "p2" subscription paywall. onViewCreated draws weighted variants A to E from the first
 * cached remote config, builds product ids and texts from them, sets up the Pro/Max toggle and
 * plan rows, and connects a BillingClient whose purchase updates return to onPurchasesUpdated.
 * State such as product ids, prices, selectedPlanIndex, maxSelected and isPaywallActive is kept in
 * public fields, and this fragment is passed to each helper listener it creates. handlePurchases
 * writes the "subs" flags, verifies each purchased item's signature, logs revenue, acknowledges
 * the purchase and leaves the paywall. onResume counts views and logs the display event with the
 * drawn variants.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.subscription.BillingSetupListener;
import app.subscription.FragmentClickListener;
import app.subscription.HeaderAnimator;
import app.subscription.ManageSubsClickListener;
import app.subscription.SubscriptionOptionClickListener;
import app.subscription.SubscriptionPurchaseListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsLogger;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.RemoteConfig;
import com.norrania.gemmy.RemoteConfigLoader;
import com.norrania.gemmy.services.PurchaseService;
import com.norrania.gemmy.services.UsageService;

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

import subscriptions.SubscriptionProducts;

/**
 * Paywall variant "p2": weekly, monthly and yearly plans with a Pro/Max toggle, store prices, and
 * the same remote-config variants A-E as the other paywalls. Its helpers live in app.subscription
 * (BillingSetupListener, PurchaseQueryCallback, PurchaseResultUpdater, SubscriptionPurchaseListener,
 * SubscriptionOptionClickListener, FragmentClickListener, HeaderAnimator).
 */
public class CreditFragment2 extends Fragment implements PurchasesUpdatedListener {

    /**
     * Used to find this paywall's weights in the remote config and sent with every analytics
     * event.
     */
    public final String paywallId = "p2";
    /**
     * Each stays 0, the default look, until a weight map is found for it.
     */
    public int variantA = 0, variantB = 0, variantC = 0, variantD = 0, variantE = 0;

    public String weeklyProductId, weeklyTrialProductId, monthlyProductId, yearlyProductId, yearlySpecialProductId, maxYearlyProductId;
    public String weeklyPriceText, price1Text, yearlyPriceText, billedPriceText;
    /**
     * Start at 0.01 rather than 0; the purchase logging in handlePurchases uses these as the
     * revenue amount of each plan.
     */
    public float weeklyPrice = 0.01f, monthlyPrice = 0.01f, yearlyPrice = 0.01f;
    // Max yearly amount, as PurchaseResultUpdater stores it
    public float weeklyPriceValue = 0.01f;
    /**
     * Used both to format the Max monthly price and to tag the logged revenue; defaults to USD.
     */
    public String currencyCode = "USD";
    /**
     * While false, updatePriceTexts shows the "check price" placeholder on all three plans.
     */
    public boolean hasPrices;

    public BillingClient billingClient;
    /**
     * One editor on "subs" is reused for every purchase flag write in handlePurchases.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Created without a looper argument, so it posts to the thread that builds the fragment; it
     * runs the delayed header animations.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Gates revenue logging and leaving the paywall in handlePurchases; every resume resets it to
     * false.
     */
    public boolean isPaywallActive = false;
    public boolean maxSelected = false;
    /**
     * 0 is weekly, 1 monthly and 2 yearly. It indexes the layout and circle arrays and chooses the
     * plan type and amount when logging.
     */
    public int selectedPlanIndex;

    public TextView proToggleView, maxToggleView;
    public View proPriceBox, maxPriceBox, proTitleView, maxTitleView, proBulletPoints, maxBulletPoints;
    public View creditWhiteV, continueBtn;
    public View weeklyLayout, monthlyLayout, yearlyLayout;
    public ImageView weeklyCircle, monthlyCircle, yearlyCircle;
    public TextView weeklyPriceView, monthlyPriceView, yearlyPriceView, maxMonthlyPriceView, maxYearlyBilledView;
    public TextView paywallSubtitle, moneyBackText;

    /**
     * Passed to acknowledgePurchase; the billing connection uses a separate BillingSetupListener
     * instance.
     */
    public final BillingSetupListener acknowledgeListener = new BillingSetupListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credit2, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        isPaywallActive = false;
        SharedPreferences prefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        // Read-modify-write of the view counter: a stored 3 becomes 4, and a missing key starts
        // from 0.
        prefs.edit().putInt("paywall_view_count", prefs.getInt("paywall_view_count", 0) + 1).apply();

        // On the first show onViewCreated runs before onResume, so the variants in this event have
        // already been drawn.
        Bundle bundle = new Bundle();
        bundle.putString("device_language", Locale.getDefault().getLanguage());
        bundle.putString("device_country", Locale.getDefault().getCountry());
        bundle.putString("paywall_id", paywallId);
        bundle.putInt("variant_a", variantA);
        bundle.putInt("variant_b", variantB);
        bundle.putInt("variant_c", variantC);
        bundle.putInt("variant_d", variantD);
        bundle.putInt("variant_e", variantE);
        FirebaseAnalytics.getInstance(requireContext()).logEvent("paywall_displayed", bundle);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        continueBtn = requireView().findViewById(R.id.buttonContinue);
        creditWhiteV = requireView().findViewById(R.id.whiteLayer);
        View rightArrow = requireView().findViewById(R.id.rightArrow);
        weeklyLayout = requireView().findViewById(R.id.layoutWeekly);
        monthlyLayout = requireView().findViewById(R.id.layoutMonthly);
        yearlyLayout = requireView().findViewById(R.id.layoutYearly);
        weeklyCircle = requireView().findViewById(R.id.circle0);
        monthlyCircle = requireView().findViewById(R.id.circle1);
        yearlyCircle = requireView().findViewById(R.id.circle2);
        weeklyPriceView = requireView().findViewById(R.id.textPriceWeekly);
        monthlyPriceView = requireView().findViewById(R.id.textPrice1);
        yearlyPriceView = requireView().findViewById(R.id.textPriceYearly);
        proTitleView = requireView().findViewById(R.id.paywallTitlePro);
        maxTitleView = requireView().findViewById(R.id.paywallTitleMax);
        paywallSubtitle = requireView().findViewById(R.id.paywallSubtitle);
        moneyBackText = requireView().findViewById(R.id.textMoneyBack);
        proToggleView = requireView().findViewById(R.id.togglePro);
        maxToggleView = requireView().findViewById(R.id.toggleMax);
        proPriceBox = requireView().findViewById(R.id.priceBoxPro);
        maxPriceBox = requireView().findViewById(R.id.priceBoxMax);
        maxMonthlyPriceView = requireView().findViewById(R.id.textMaxMonthlyPrice);
        maxYearlyBilledView = requireView().findViewById(R.id.textMaxYearlyBilled);
        proBulletPoints = requireView().findViewById(R.id.proBulletPoints);
        maxBulletPoints = requireView().findViewById(R.id.maxBulletPoints);
        View toggleContainer = requireView().findViewById(R.id.toggleContainer);

        prefsEditor = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE).edit();

        // Weights come only from the first cached config. A missing list, weight map or "p2" entry
        // leaves every variant at 0, and each of "a" to "e" is drawn separately by
        // CreditFragment1.pickWeightedVariant.
        List<RemoteConfig> configs = RemoteConfigLoader.cachedConfigs;
        if (configs != null && !configs.isEmpty() && configs.get(0).getVariableWeights() != null) {
            Map<String, Map<String, Integer>> paywall = configs.get(0).getVariableWeights().get(paywallId);
            if (paywall != null) {
                variantA = CreditFragment1.pickWeightedVariant(paywall.get("a"));
                variantB = CreditFragment1.pickWeightedVariant(paywall.get("b"));
                variantC = CreditFragment1.pickWeightedVariant(paywall.get("c"));
                variantD = CreditFragment1.pickWeightedVariant(paywall.get("d"));
                variantE = CreditFragment1.pickWeightedVariant(paywall.get("e"));
            }
        }

        // Variant A selects the set of product ids
        String version = variantA == 1 ? "_v2" : variantA == 2 ? "_v3" : variantA == 3 ? "_v4" : "_v1";
        // Variant A 0, 1, 2 and 3 give the suffixes _v1, _v2, _v3 and _v4, and any other value
        // gives _v1; variant 2 yields "monthly_v3".
        weeklyProductId = "weekly" + version;
        // Variant 0 uses the plain trial id with no suffix.
        weeklyTrialProductId = variantA == 0 ? "weekly_trial" : "weekly_trial" + version;
        monthlyProductId = "monthly" + version;
        yearlyProductId = "yearly" + version;
        yearlySpecialProductId = "yearly_special" + version;
        // Variant 3 keeps the _v1 Max id, "max_yearly_v1", instead of "max_yearly_v4".
        maxYearlyProductId = variantA == 3 ? "max_yearly_v1" : "max_yearly" + version;

        // Variant B picks the pair of Pro and Max titles, with 0 or any unknown value giving the
        // default pair; the Max title then passes through RemoteConfig.formatAppName.
        if (variantB == 1) {
            ((TextView) proTitleView).setText(getString(R.string.paywall_main_title_1));
            ((TextView) maxTitleView).setText(getString(R.string.paywall_max_title_1));
        } else if (variantB == 2) {
            ((TextView) proTitleView).setText(getString(R.string.upgrade_today_for_prompts));
            ((TextView) maxTitleView).setText(getString(R.string.upgrade_to_max_prompt));
        } else {
            ((TextView) proTitleView).setText(getString(R.string.paywall_main_title_0));
            ((TextView) maxTitleView).setText(getString(R.string.paywall_max_title_0));
        }
        ((TextView) maxTitleView).setText(RemoteConfig.formatAppName(((TextView) maxTitleView).getText(), getContext()));

        // Pro is shown first
        proToggleView.setBackgroundResource(R.drawable.toggle_pill_selected);
        // The Pro pill is drawn selected and every Max view is hidden, so the Max side appears
        // only through the Max toggle's listener.
        proToggleView.setTextColor(requireContext().getColor(R.color.black));
        maxToggleView.setBackgroundResource(R.drawable.toggle_pill_unselected);
        maxToggleView.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
        maxPriceBox.setVisibility(View.GONE);
        maxTitleView.setVisibility(View.GONE);
        maxBulletPoints.setVisibility(View.GONE);
        // Mode 1 is the Pro pill and mode 2 the Max pill.
        proToggleView.setOnClickListener(new FragmentClickListener(this, 1));
        maxToggleView.setOnClickListener(new FragmentClickListener(this, 2));
        Bundle args = getArguments();
        // A true "maxOnly" argument acts like variant C 3: the toggle is hidden and Max is shown.
        boolean maxOnly = args != null && args.getBoolean("maxOnly", false);
        // Variant C: 1 shows the toggle with Max selected, 2 hides it (Pro only), 3 hides it (Max only)
        if (maxOnly || variantC == 2 || variantC == 3) toggleContainer.setVisibility(View.GONE);
        // performClick runs the Max pill's own listener, so Max is shown just as a tap would show
        // it; it must come after the listeners are attached.
        if (maxOnly || variantC == 1 || variantC == 3) maxToggleView.performClick();

        // Variant D chooses the Continue background, with 0 or any unknown value giving the purple
        // one.
        if (variantD == 1) continueBtn.setBackgroundResource(R.drawable.paywall_button2);
        else if (variantD == 2) continueBtn.setBackgroundResource(R.drawable.paywall_button_blue);
        else continueBtn.setBackgroundResource(R.drawable.paywall_button_purple);

        // Variant E: 0 sweeps the white layer over the button, 2 pulses the button, 1 shows neither
        if (variantE != 0) {
            creditWhiteV.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            // Variant 2 starts its animation after 1000 ms, and variant 0 (below) after 500 ms;
            // variant 1 hides the white layer and arrow and starts nothing.
            if (variantE == 2) mainHandler.postDelayed(new HeaderAnimator(this, 1), 1000);
        } else {
            mainHandler.postDelayed(new HeaderAnimator(this, 0), 500);
        }

        // Yearly starts selected. The three updates then draw the selection, show the yearly-only
        // texts and fill in prices, which are placeholders while hasPrices is still false.
        selectedPlanIndex = 2;
        updatePlanSelection();
        updateMoneyBackVisibility();
        updatePriceTexts();

        // Pending one-time purchases and automatic service reconnection are enabled, and this
        // fragment receives purchase updates.
        billingClient = BillingClient.newBuilder(requireActivity())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();
        NetworkInfo activeNetwork = ((ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active or connecting network the connection is not started here.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            billingClient.startConnection(new BillingSetupListener(this));
        }

        requireView().findViewById(R.id.paywall_close_button).setOnClickListener(new FragmentClickListener(this, 0));
        continueBtn.setOnClickListener(new SubscriptionOptionClickListener(this, 0));
        weeklyLayout.setOnClickListener(new SubscriptionOptionClickListener(this, 1));
        monthlyLayout.setOnClickListener(new SubscriptionOptionClickListener(this, 2));
        yearlyLayout.setOnClickListener(new SubscriptionOptionClickListener(this, 3));
        // The manage-subscriptions link uses ManageSubsClickListener with mode 1.
        requireView().findViewById(R.id.textManageSubs).setOnClickListener(new ManageSubsClickListener(1));
    }

    /**
     * Index 1 gives the monthly row the focused background and filled circle, while weekly and
     * yearly get the plain ones.
     */
    public final void updatePlanSelection() {
        View[] layouts = {weeklyLayout, monthlyLayout, yearlyLayout};
        ImageView[] circles = {weeklyCircle, monthlyCircle, yearlyCircle};
        for (int i = 0; i < 3; i++) {
            layouts[i].setBackgroundResource(i == selectedPlanIndex ? R.drawable.selection_focused : R.drawable.selection);
            circles[i].setImageResource(i == selectedPlanIndex ? R.drawable.select_circle_selected : R.drawable.select_circle_unselected);
        }
    }

    public final void updateMoneyBackVisibility() {
        // The subtitle and money-back text appear only while the yearly plan (index 2) is
        // selected.
        int visibility = selectedPlanIndex == 2 ? View.VISIBLE : View.GONE;
        paywallSubtitle.setVisibility(visibility);
        moneyBackText.setVisibility(visibility);
    }

    public final void updatePriceTexts() {
        // Returns while detached, before any getString call that needs a context.
        if (!isAdded() || getContext() == null) return;
        if (hasPrices) {
            weeklyPriceView.setText(weeklyPriceText);
            monthlyPriceView.setText(price1Text);
            yearlyPriceView.setText(yearlyPriceText);
            // The Max texts are filled only when a billed yearly text exists; otherwise those
            // views keep their layout text.
            if (billedPriceText != null) {
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
                formatter.setCurrency(Currency.getInstance(currencyCode));
                // The Max yearly amount is divided by 12 and formatted in the device locale with
                // the stored currency, so 59.99 USD in a US locale shows $5.00.
                maxMonthlyPriceView.setText(formatter.format(weeklyPriceValue / 12));
                maxYearlyBilledView.setText(getString(R.string.billed_yearly, billedPriceText));
            }
        } else {
            weeklyPriceView.setText(getString(R.string.check_price));
            monthlyPriceView.setText(getString(R.string.check_price));
            yearlyPriceView.setText(getString(R.string.check_price));
        }
    }

    /**
     * Queries details for one "subs" product by id; SubscriptionPurchaseListener receives the
     * answer for this fragment.
     */
    public static void launchPurchase(CreditFragment2 fragment, String productId) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType("subs").build();
        fragment.billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(product)).build(),
                new SubscriptionPurchaseListener(fragment));
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (!isAdded()) return;
        // OK with a list goes to handlePurchases. ITEM_ALREADY_OWNED queries the owned
        // subscriptions and passes them to SubscriptionPurchaseListener, and any other code, such
        // as a cancel, is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    new SubscriptionPurchaseListener(this));
        }
    }

    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Both checks compare the purchase's product ids against SubscriptionProducts.
            boolean validated = SubscriptionProducts.isValidProduct(purchase.getProducts());
            boolean isMax = SubscriptionProducts.isMaxProduct(purchase.getProducts());
            if (validated) {
                prefsEditor.putBoolean("isBought", true).apply();
                // isMax is only ever set to true here, never cleared.
                if (isMax) prefsEditor.putBoolean("isMax", true).apply();
                // For a recognized product the reinstall-credits check and the purchase
                // registration run with plan "max" or "pro".
                UsageService.checkReinstallCredits(requireContext());
                PurchaseService.registerPurchaseAsync(requireContext(), purchase, isMax ? "max" : "pro");
            }
            // Only PURCHASED items go on to the signature check, logging, acknowledgement and
            // navigation.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

            boolean verified = false;
            try {
                // Builds an RSA public key from the embedded X.509 bytes and checks the signature
                // over the original JSON with SHA1withRSA. Any exception leaves verified false.
                byte[] key = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjzUWXxyBdzBMKtLikF1wluOY2n5CyT6FHiN6NOY1L0hCkeDx8ReDK+ovGJhShV/7IWrzYZHoQXXloiUYMjpqNfLBpgSvh/bo9PqpnHOyQCyv9AaatUbS0wllEtQq0mAxLuc1o3Qx2R0BIjIiGKwbRpQLw4WW03HBq30kwdCRQ/CaFw5FoZ8v8lIz6CqfegBhbHplCH/Hu2CDwk3swU+o9TTogzIfsjqmAurMylw2c75A6phbfACNDFrYpSGN4TVdih+dkFiD6DezMVNrzplXQtRQOctRgIKtYPAyJE3c+cntpWzkWoxm22vC3zHZ0z3ny6/VKv5CJRUM59CzmRNBKQIDAQAB", Base64.DEFAULT);
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(publicKey);
                signature.update(purchase.getOriginalJson().getBytes());
                verified = signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed check shows the toast and returns from the whole method, so later purchases
            // in the same list are not handled.
            if (!verified) {
                Toast.makeText(requireContext().getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isPaywallActive) {
                // maxSelected takes priority and gives "max_yearly" with the Max yearly amount;
                // otherwise index 0, 1 or 2 gives weekly, monthly or yearly with the matching
                // price.
                String planType = maxSelected ? "max_yearly" : selectedPlanIndex == 0 ? "weekly" : selectedPlanIndex == 1 ? "monthly" : "yearly";
                float amount = maxSelected ? weeklyPriceValue : selectedPlanIndex == 0 ? weeklyPrice : selectedPlanIndex == 1 ? monthlyPrice : yearlyPrice;
                AppEventsLogger.newLogger(requireContext()).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode), null);
                CreditFragment1.logPurchaseAnalytics(requireActivity(), planType, paywallId, variantA, variantB, variantC, variantD, variantE);
            }
            // Only unacknowledged purchases are acknowledged, and the result goes to
            // acknowledgeListener.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), acknowledgeListener);
            }
            // Leaving happens only for a purchase made while the paywall is active. The discount
            // dialog flag is cleared and MainActivity's dialog dismissed before navigating.
            if (isAdded() && isPaywallActive) {
                RemoteConfigLoader.showDiscountDialog = false;
                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).dismissDiscountDialog();
                navigateAwayFromPaywall();
            }
        }
    }

    public final void navigateAwayFromPaywall() {
        if (!isAdded()) return;
        try {
            View rootView = getView();
            if (rootView != null) {
                NavController navController = Navigation.findNavController(rootView);
                if (navController.getCurrentDestination() != null) {
                    // Pops back to navigation_home and keeps it on the stack, since the inclusive
                    // flag is false.
                    navController.popBackStack(R.id.navigation_home, false);
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // findNavController throws IllegalStateException when the view has no NavController;
            // control then falls through to the activity check.
            Log.d("CreditFragment2", "No NavController found, finishing activity");
        }
        // Also reached with a null view or destination. The host is finished unless it is
        // MainActivity, so an OnBoardingActivity host closes.
        if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            getActivity().finish();
        }
    }
}
