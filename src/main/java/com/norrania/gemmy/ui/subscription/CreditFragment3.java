/*
 * Runs a subscription paywall that offers weekly, monthly and yearly Pro plans and a yearly Max
 * plan. Each time the view is created, weighted random variants from the cached remote config
 * choose the product IDs, titles, toggle mode, button style and animation. onViewCreated binds the
 * views, applies those variants, builds a BillingClient that connects only when a network is up,
 * and wires the click handlers. launchBillingFlow only queries product details, and
 * BillingPurchaseListener continues from there. Play results reach onPurchasesUpdated, which
 * passes them to handlePurchases to record entitlement flags, verify the signature, log analytics,
 * acknowledge and close the screen. The variant indexes, selectedTier, maxSelected and
 * awaitingPurchaseResult are shared between the UI setup and the purchase handling.
 */
package com.norrania.gemmy.ui.subscription;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.os.BundleKt;
import androidx.navigation.NavController;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrania.gemmy.R;
import com.norrania.gemmy.RemoteConfig;
import com.norrania.gemmy.RemoteConfigLoader;
import com.norrania.gemmy.services.PurchaseService;
import com.norrania.gemmy.services.UsageService;



import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kotlin.collections.CollectionsKt;

import com.android.billingclient.api.PendingPurchasesParams;

import subscriptions.SubscriptionProducts;

import app.subscription.BannerAnimationRunnable;
import app.subscription.BillingPurchaseListener;
import app.subscription.BillingSetupListener2;
import app.subscription.CreditClickListener;
import app.subscription.Credit3ClickListener;
import app.subscription.ManageSubsClickListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * As the PurchasesUpdatedListener set on the BillingClient built in onViewCreated, this instance
 * receives every purchase result in onPurchasesUpdated; fields are public so listener classes
 * constructed with this fragment can read and change them.
 */
public class CreditFragment3 extends Fragment implements PurchasesUpdatedListener {

    /**
     * Built in onViewCreated; launchBillingFlow, onPurchasesUpdated and handlePurchases all
     * dereference it, so none of them can run before the view has been created.
     */
    public BillingClient billingClient;
    /**
     * Editor on the "subs" preferences obtained in onViewCreated; handlePurchases writes
     * entitlement flags through it and applies each write immediately.
     */
    public SharedPreferences.Editor prefsEditor;

    public TextView textManageSubs;
    /**
     * Assigned only in onViewCreated from productVariant; indexes 0 to 3 pick a suffix set, and
     * any other index leaves all of these null.
     */
    public String weeklyProductId, weeklyTrialProductId, monthlyProductId, yearlyProductId, yearlySpecialProductId;
    public TextView textWeekly;
    public TextView textMonthly, textYearly;
    public TextView paywallSubtitle;
    public ImageView rightArrowImg, whiteLayer;
    public ConstraintLayout buttonContinue,
            layoutWeekly, layoutMonthly, layoutYearly;
    public ImageView closeButton;
    public int selectedTier; // 0 = weekly, 1 = monthly, 2 = yearly

    /**
     * Radio icons for the weekly, monthly and yearly rows in that order, matching selectedTier
     * values 0, 1 and 2.
     */
    public ImageView circle0, circle1, circle2;
    /**
     * Read by updatePriceTexts to choose between the stored price strings and the check_price
     * placeholder; this class never sets it to true itself.
     */
    public boolean pricesLoaded = false;
    public final Handler mainHandler = new Handler();
    /**
     * Cleared on every onResume; handlePurchases logs purchase analytics and closes the screen
     * only while it is true, so purchases reported at other times still set flags and get
     * acknowledged but skip those steps.
     */
    public boolean awaitingPurchaseResult = false;
    /**
     * The five variant indexes A to E are each chosen once per view creation by
     * pickWeightedVariant and stay 0 when the remote config has no entry for them; they travel
     * together in every event from this screen.
     */
    public int productVariant = 0;
    public final String paywallId = "p3";
    /**
     * Used as the key into the remote variant weights and sent as paywall_id with both the display
     * and purchase events.
     */
    public int titleVariant = 0;
    public int toggleVariant = 0;
    public int buttonVariant = 0;
    public int animationVariant = 0;
    public Runnable delayedUiRunnable; // Store reference to the delayed runnable
    public String monthlyPrice, yearlyPrice, weeklyPrice;
    /**
     * Numeric prices used as purchase values and for the Max monthly equivalent; this class only
     * reads them, so 0.01 and USD are what get used unless something outside assigns them.
     */
    public float monthlyPriceValue = 0.01f, weeklyPriceValue = 0.01f, yearlyPriceValue = 0.01f;
    public String currencyCode = "USD";
    /**
     * Passed to acknowledgePurchase; onViewCreated creates a separate instance of the same
     * listener type for startConnection.
     */
    public final BillingSetupListener2 acknowledgeCallback = new BillingSetupListener2(this);

    // Max tier fields
    public boolean maxSelected = false;
    /**
     * Exactly one of each Pro/Max pair of title, bullet list and price box is shown at a time,
     * following maxSelected.
     */
    public TextView togglePro, toggleMax;
    public TextView paywallTitlePro, paywallTitleMax;
    /**
     * Visibility follows the plan tier through updateSubtitleVisibility, together with
     * paywallSubtitle.
     */
    public TextView moneyBackText;
    public LinearLayout proBulletPoints, maxBulletPoints;
    public LinearLayout priceBoxPro;
    public FrameLayout priceBoxMax;
    public TextView textMaxMonthlyPrice, textMaxYearlyBilled;
    public String maxYearlyProductId;
    public String yearlyBilledPrice;
    /**
     * Yearly Max price; updatePriceTexts divides it by 12 for the per-month figure and
     * handlePurchases logs it as the Max purchase value.
     */
    public float maxPriceValue = 0.01f; // yearly max price
    public boolean maxOnlyMode = false; // when true, toggle hidden and locked to MAX

    @Nullable @Override
    public final View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching to the parent; every view lookup happens later in
        // onViewCreated through requireView().
        return layoutInflater.inflate(R.layout.fragment_credit3, viewGroup, false);
    }

    /**
     * Runs on every return to the screen: it clears the awaiting flag, increments the persisted
     * view count and logs paywall_displayed with the locale and all variant indexes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Resetting here means a flag left from an earlier visit cannot make handlePurchases log
        // or close for a purchase reported after the user comes back.
        awaitingPurchaseResult = false;

        // Increment paywall view counter
        SharedPreferences prefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        // Counts every resume rather than only first displays, and logPurchaseEvent reads the same
        // key to report how many views came before a purchase.
        int paywallViews = prefs.getInt("paywall_view_count", 0);
        paywallViews++;
        prefs.edit().putInt("paywall_view_count", paywallViews).apply();
        android.util.Log.d("Paywall", "Paywall view count: " + paywallViews);

        // onViewCreated runs before the first onResume, so these parameters carry the variants
        // already picked for the current view.
        Bundle params = new Bundle();

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();  // e.g. "en"
        String country = locale.getCountry();    // e.g. "US"

        params.putString("device_language", language);
        params.putString("device_country", country);
        params.putString("paywall_id", paywallId);
        params.putInt("variant_a", productVariant);
        params.putInt("variant_b", titleVariant);
        params.putInt("variant_c", toggleVariant);
        params.putInt("variant_d", buttonVariant);
        params.putInt("variant_e", animationVariant);
        // The locale is also stored as user properties so later events from the device can be
        // grouped by it.
        FirebaseAnalytics.getInstance(requireContext()).setUserProperty("device_language", language);
        FirebaseAnalytics.getInstance(requireContext()).setUserProperty("device_country", country);
        FirebaseAnalytics.getInstance(requireContext()).logEvent("paywall_displayed", params);
    }

    /**
     * Builds the screen in a fixed order: it looks up views, draws the default Pro/yearly state,
     * applies any maxOnly override, picks the variants and applies their effects, then sets up
     * billing and the click handlers. The variant picks must come before the product ID switch and
     * the title formatting that depend on them.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intent intent = requireActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            extras.getBoolean("IsSpecial", false);
        }

        buttonContinue = requireView().findViewById(R.id.buttonContinue);
        textManageSubs = requireView().findViewById(R.id.textManageSubs);
        TextView textCancelAnytime = requireView().findViewById(R.id.textCancelAnytime);

        layoutWeekly = requireView().findViewById(R.id.layoutWeekly);
        layoutMonthly = requireView().findViewById(R.id.layoutMonthly);
        layoutYearly = requireView().findViewById(R.id.layoutYearly);

        textWeekly = requireView().findViewById(R.id.textPriceWeekly);
        textMonthly = requireView().findViewById(R.id.textPriceMonthly);
        textYearly = requireView().findViewById(R.id.textPriceYearly);

        circle0 = requireView().findViewById(R.id.circle0);
        circle1 = requireView().findViewById(R.id.circle1);
        circle2 = requireView().findViewById(R.id.circle2);

        TextView textMainTitle = requireView().findViewById(R.id.paywallTitlePro);
        paywallTitlePro = textMainTitle;
        paywallTitleMax = requireView().findViewById(R.id.paywallTitleMax);
        paywallSubtitle = requireView().findViewById(R.id.paywallSubtitle);
        whiteLayer = requireView().findViewById(R.id.whiteLayer);
        rightArrowImg = requireView().findViewById(R.id.rightArrow);
        closeButton = requireView().findViewById(R.id.paywall_close_button);

        // Max tier UI elements
        togglePro = requireView().findViewById(R.id.togglePro);
        toggleMax = requireView().findViewById(R.id.toggleMax);
        LinearLayout toggleContainer = requireView().findViewById(R.id.mainLayout);
        priceBoxPro = requireView().findViewById(R.id.priceBoxPro);
        priceBoxMax = requireView().findViewById(R.id.priceBoxMax);
        moneyBackText = requireView().findViewById(R.id.textMoneyBack);
        // Max-only views start hidden so the Pro layout is the default until the maxOnly argument
        // or the toggle variant switches to Max.
        priceBoxMax.setVisibility(View.GONE);
        paywallTitleMax.setVisibility(View.GONE);
        textMaxMonthlyPrice = requireView().findViewById(R.id.textMaxMonthlyPrice);
        textMaxYearlyBilled = requireView().findViewById(R.id.textMaxYearlyBilled);
        proBulletPoints = requireView().findViewById(R.id.proBulletPoints);
        maxBulletPoints = requireView().findViewById(R.id.maxBulletPoints);

        // Default state: Pro selected
        proBulletPoints.setVisibility(View.VISIBLE);
        maxBulletPoints.setVisibility(View.GONE);
        togglePro.setBackgroundResource(R.drawable.toggle_pill_selected);
        togglePro.setTextColor(requireContext().getColor(R.color.black));
        toggleMax.setBackgroundResource(R.drawable.toggle_pill_unselected);
        toggleMax.setTextColor(requireContext().getColor(R.color.theme_aware_grey));

        android.util.Log.d("MAX_TOGGLE", "togglePro: " + (togglePro != null ? "FOUND" : "NULL"));
        android.util.Log.d("MAX_TOGGLE", "toggleMax: " + (toggleMax != null ? "FOUND" : "NULL"));

        // Both toggles use one click handler class, told apart by the integer passed with the
        // fragment.
        togglePro.setOnClickListener(new CreditClickListener(this, 1));
        toggleMax.setOnClickListener(new CreditClickListener(this, 2));

        // maxOnly mode: hide toggle, lock to MAX
        Bundle fragArgs = this.getArguments();
        // A maxOnly argument takes precedence over variant C: with maxOnlyMode set, the toggle
        // switch below never calls applyMaxToggleVariant.
        if (fragArgs != null && fragArgs.getBoolean("maxOnly", false)) {
            android.util.Log.d("MAX_TOGGLE", "maxOnly mode - hiding toggle and selecting MAX");
            maxOnlyMode = true;
            LinearLayout toggleLayout = requireView().findViewById(R.id.toggleContainer);
            if (toggleLayout != null) toggleLayout.setVisibility(View.GONE);
            // Select MAX immediately
            maxSelected = true;
            toggleMax.setBackgroundResource(R.drawable.toggle_pill_selected);
            toggleMax.setTextColor(requireContext().getColor(R.color.black));
            togglePro.setBackgroundResource(R.drawable.toggle_pill_unselected);
            togglePro.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
            proBulletPoints.setVisibility(View.GONE);
            maxBulletPoints.setVisibility(View.VISIBLE);
            paywallTitlePro.setVisibility(View.GONE);
            paywallTitleMax.setVisibility(View.VISIBLE);
            priceBoxPro.setVisibility(View.GONE);
            priceBoxMax.setVisibility(View.VISIBLE);
        } else {
            maxOnlyMode = false;
        }

        // Must be assigned before the billing connection starts, since purchase callbacks reach
        // handlePurchases, which writes through it.
        prefsEditor = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE).edit();

        // Yearly is preselected, which is why the subtitle and money-back text are visible on
        // first display.
        selectedTier = 2; // yearly

        // pricesLoaded is still false here, so all three plan rows show the check_price
        // placeholder.
        updatePriceTexts();

//        draw circles
        updatePlanSelection();

        updateSubtitleVisibility();
        updatePriceTexts();

        // variant id here
        List<RemoteConfig> configs = RemoteConfigLoader.cachedConfigs;
        // Only the first cached config is used; a null cache, an empty list or missing weights
        // leave every variant at 0.
        RemoteConfig remoteConfig = configs != null ? CollectionsKt.firstOrNull(configs) : null;

        if (remoteConfig != null && remoteConfig.getVariableWeights() != null) {
            Map<String, Map<String, Map<String, Integer>>> fullConfig = remoteConfig.getVariableWeights();
            // Weights are looked up by paywall ID, then by variable letter; for example {"p3":
            // {"a": {"0": 1, "1": 1}}} gives productVariant 0 or 1 with equal odds, and a missing
            // letter yields 0 for that variable.
            Map<String, Map<String, Integer>> paywallMap = fullConfig.get(paywallId);
            if (paywallMap != null) {
                Map<String, Integer> varA = paywallMap.get("a");
                Map<String, Integer> varB = paywallMap.get("b");
                Map<String, Integer> varC = paywallMap.get("c");
                Map<String, Integer> varD = paywallMap.get("d");
                Map<String, Integer> varE = paywallMap.get("e");
                productVariant = pickWeightedVariant(varA);
                titleVariant = pickWeightedVariant(varB);
                toggleVariant = pickWeightedVariant(varC);
                buttonVariant = pickWeightedVariant(varD);
                animationVariant = pickWeightedVariant(varE);
                Log.d("Remote", paywallId +" A=" + productVariant
                        + ", B=" + titleVariant
                        + ", C=" + toggleVariant
                        + ", D=" + buttonVariant
                        + ", E=" + animationVariant);
            }
        }

        // products variant A
        switch (productVariant) {
            // Each case sets matching Pro and Max product IDs for one product variant; an index
            // with no case leaves the IDs null.
            case 0:
                weeklyProductId = "weekly_v1";
                weeklyTrialProductId = "weekly_trial";
                monthlyProductId = "monthly_v1";
                yearlyProductId = "yearly_v1";
                yearlySpecialProductId = "yearly_special_v1";
                maxYearlyProductId = "max_yearly_v1";
                break;
            case 1:
                weeklyProductId = "weekly_v2";
                weeklyTrialProductId = "weekly_trial_v2";
                monthlyProductId = "monthly_v2";
                yearlyProductId = "yearly_v2";
                yearlySpecialProductId = "yearly_special_v2";
                maxYearlyProductId = "max_yearly_v2";
                break;
            case 2:
                weeklyProductId = "weekly_v3";
                weeklyTrialProductId = "weekly_trial_v3";
                monthlyProductId = "monthly_v3";
                yearlyProductId = "yearly_v3";
                yearlySpecialProductId = "yearly_special_v3";
                maxYearlyProductId = "max_yearly_v3";
                break;
            case 3:
                weeklyProductId = "weekly_v4";
                weeklyTrialProductId = "weekly_trial_v4";
                monthlyProductId = "monthly_v4";
                yearlyProductId = "yearly_v4";
                yearlySpecialProductId = "yearly_special_v4";
                maxYearlyProductId = "max_yearly_v1";
                break;
        }
        // titles variant B
        switch (titleVariant) {
            // textMainTitle is the same view as paywallTitlePro; an index with no case keeps the
            // layout's default titles.
            case 0:
                textMainTitle.setText(getString(R.string.paywall_main_title_0));
                paywallTitleMax.setText(getString(R.string.paywall_max_title_0));
                break;
            case 1:
                textMainTitle.setText(getString(R.string.paywall_main_title_1));
                paywallTitleMax.setText(getString(R.string.paywall_max_title_1));
                break;
            case 2:
                textMainTitle.setText(getString(R.string.upgrade_today_for_prompts));
                paywallTitleMax.setText(getString(R.string.upgrade_to_max_prompt));
                break;
        }
        // toggle variant C
        if (!maxOnlyMode) {
            // Variant C maps to a mode name that applyMaxToggleVariant interprets; indexes 1 and 3
            // switch the selection to Max, and 2 and 3 hide the toggle.
            switch (toggleVariant) {
                case 0:
                    applyMaxToggleVariant("visible_pro_selected");
                    break;
                case 1:
                    applyMaxToggleVariant("visible_max_selected");
                    break;
                case 2:
                    applyMaxToggleVariant("invisible_pro_only");
                    break;
                case 3:
                    applyMaxToggleVariant("invisible_max_only");
                    break;
            }
        }
        // buttons variant D
        switch (buttonVariant) {
            // An index with no case keeps the layout's button background.
            case 0:
                buttonContinue.setBackgroundResource(R.drawable.paywall_button_purple);
                break;
            case 1:
                buttonContinue.setBackgroundResource(R.drawable.paywall_button2);
                break;
            case 2:
                buttonContinue.setBackgroundResource(R.drawable.paywall_button_blue);
                break;
        }
        // animations variant E
        switch (animationVariant) {
            // Variant 0 keeps the overlay and arrow and starts BannerAnimationRunnable mode 0
            // after 500 ms; 1 hides both without any animation; 2 hides both and starts mode 1
            // after 1000 ms.
            case 0:
                delayedUiRunnable = new BannerAnimationRunnable(this, 0);
                mainHandler.postDelayed(delayedUiRunnable, 500);
                break;
            case 1:
                whiteLayer.setVisibility(View.GONE);
                rightArrowImg.setVisibility(View.GONE);

                break;
            case 2:
                whiteLayer.setVisibility(View.GONE);
                rightArrowImg.setVisibility(View.GONE);

                delayedUiRunnable = new BannerAnimationRunnable(this, 1);
                mainHandler.postDelayed(delayedUiRunnable, 1000);
                break;
        }

        // Resolve the text of the max title and the first bullet point
        TextView maxTitle2 = paywallTitleMax;
        // Runs after the title variant switch, so formatAppName works on the chosen variant's Max
        // title rather than the layout default.
        maxTitle2.setText(RemoteConfig.formatAppName(maxTitle2.getText(), getContext()));
        TextView bullet1 = (TextView) requireView().findViewById(R.id.bullet1);
        // The null check covers a layout that has no bullet1 view.
        if (bullet1 != null) {
            bullet1.setText(RemoteConfig.formatAppName(bullet1.getText(), getContext()));
        }

        BillingClient.Builder billingBuilder = BillingClient.newBuilder(requireActivity());
        // Pending purchases are enabled for one-time products through the builder, and auto
        // service reconnection lets the client restore its Play connection when it is used later.
        billingBuilder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());

        billingBuilder.enableAutoServiceReconnection();
        // Registers this fragment, so purchase outcomes arrive at onPurchasesUpdated.
        billingBuilder.setListener(this);
        billingClient = billingBuilder.build();

        //establish a connection to Google Play
        // Check if the device has an active network connection
        ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active or connecting network, startConnection is skipped and the client is
        // left unconnected at this point.
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

        // Connect to Google Play only if there is an active network connection
        if (isConnected) {
            billingClient.startConnection(new BillingSetupListener2(CreditFragment3.this));
        }

        // The close button uses CreditClickListener index 0 and the toggles use 1 and 2; the
        // continue button and the three plan rows use Credit3ClickListener indexes 0 to 3.
        closeButton.setOnClickListener(new CreditClickListener(this, 0));
        buttonContinue.setOnClickListener(new Credit3ClickListener(this, 0));
        layoutWeekly.setOnClickListener(new Credit3ClickListener(this, 1));
        layoutMonthly.setOnClickListener(new Credit3ClickListener(this, 2));
        layoutYearly.setOnClickListener(new Credit3ClickListener(this, 3));
      
        textManageSubs.setOnClickListener(new ManageSubsClickListener(2));
    }


    // Logic

    public static void launchBillingFlow(CreditFragment3 fragment, String productId) {

        // Static and takes the fragment explicitly, so listener classes can call it with their own
        // fragment reference. It only queries details for one product; the purchase flow itself
        // continues in BillingPurchaseListener once the details arrive.
        Log.d("Purchase", "Purchase attempted:" +productId);
        // Every product is queried as a subscription, including the Max product.
        String productType = "subs";

        Log.d("Purchase", "Product type:" +productType);

        QueryProductDetailsParams.Product.Builder billingFlowParamsBuilder = QueryProductDetailsParams.Product.newBuilder();
        billingFlowParamsBuilder.setProductId(productId);
        billingFlowParamsBuilder.setProductType(productType);

        // The query list always holds exactly one product.
        ImmutableList productList = ImmutableList
                .of(billingFlowParamsBuilder.build());

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);
        QueryProductDetailsParams billingFlowParams = params.build();
        fragment.billingClient.queryProductDetailsAsync(billingFlowParams, new BillingPurchaseListener(fragment));
    }

    /**
     * An OK response with a non-null list goes to handlePurchases, ITEM_ALREADY_OWNED queries the
     * existing subscriptions instead, and any other code, such as a user cancel, is ignored.
     */
    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (!isAdded()) return; // Exit immediately if fragment is detached

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // queryPurchases //
            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
            builder.setProductType("subs");
            // The same listener class handles both product details and these owned-purchase
            // results, so it must accept either result type.
            billingClient.queryPurchasesAsync(builder.build(),new BillingPurchaseListener(this));
        }
    }

    /**
     * Processes the purchases in list order. Known products set isBought, and isMax when they are
     * Max, and trigger a credit check and server registration. Purchased items are then
     * signature-verified, logged if this screen was awaiting them, acknowledged if needed, and the
     * screen is closed.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Log.d("sku", "OWNED PRODUCTS:" + purchase.getProducts());
            // SubscriptionProducts decides from the product IDs alone; these preference writes and
            // the registration run for any known product, whatever its purchase state below.
            boolean validated = SubscriptionProducts.isValidProduct(purchase.getProducts());
            boolean isMax = SubscriptionProducts.isMaxProduct(purchase.getProducts());

            if (validated) {
                // Each put is applied at once on the shared editor, so isMax is persisted in its
                // own write after isBought.
                prefsEditor.putBoolean("isBought", true).apply();
                if (isMax) {
                    prefsEditor.putBoolean("isMax", true).apply();
                    android.util.Log.d("purchase", "MAX tier purchase detected");
                }
                UsageService.checkReinstallCredits(requireContext());
                // The registration tier is "max" for Max products and "pro" for every other known
                // product.
                String tier = isMax ? "max" : "pro";
                PurchaseService.registerPurchaseAsync(requireContext(), purchase, tier);
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // RSA public key in X.509 form, used to check Play's signature over the purchase
                // JSON.
                String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjzUWXxyBdzBMKtLikF1wluOY2n5CyT6FHiN6NOY1L0hCkeDx8ReDK+ovGJhShV/7IWrzYZHoQXXloiUYMjpqNfLBpgSvh/bo9PqpnHOyQCyv9AaatUbS0wllEtQq0mAxLuc1o3Qx2R0BIjIiGKwbRpQLw4WW03HBq30kwdCRQ/CaFw5FoZ8v8lIz6CqfegBhbHplCH/Hu2CDwk3swU+o9TTogzIfsjqmAurMylw2c75A6phbfACNDFrYpSGN4TVdih+dkFiD6DezMVNrzplXQtRQOctRgIKtYPAyJE3c+cntpWzkWoxm22vC3zHZ0z3ny6/VKv5CJRUM59CzmRNBKQIDAQAB";
                boolean verified = false;
                try {
                    byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decodedKey);
                    PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

                    // Verifies SHA1withRSA over the bytes of getOriginalJson against the
                    // Base64-decoded purchase signature; a malformed key or signature throws, is
                    // caught and leaves verified false.
                    Signature signature = Signature.getInstance("SHA1withRSA");
                    signature.initVerify(publicKey);
                    signature.update(purchase.getOriginalJson().getBytes());
                    byte[] signatureBytes = Base64.decode(purchase.getSignature(), Base64.DEFAULT);
                    verified = signature.verify(signatureBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed check shows a toast and returns from the whole method, so purchases
                // later in the list are not processed.
                if (!verified) {
                    Toast.makeText(requireContext().getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Purchase analytics are sent only for a purchase this screen is waiting on;
                // maxSelected takes precedence over selectedTier when choosing the logged price
                // and plan type.
                if (awaitingPurchaseResult) {
                    if (maxSelected) {
                        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                        java.math.BigDecimal amount = java.math.BigDecimal.valueOf(maxPriceValue);
                        java.util.Currency currency = java.util.Currency.getInstance(currencyCode);
                        // The logger's crash guard is checked on both the instance and the class,
                        // and any throwable from logPurchase is handed back to the guard instead
                        // of propagating.
                        if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                            try {
                                logger.logPurchase(amount, currency, null);
                            } catch (Throwable t) {
                                com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                            }
                        }
                        android.util.Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + maxPriceValue);
                        // The plan type "max_yearly" makes logPurchaseEvent read the Max price
                        // scores and log the max_yearly event.
                        logPurchaseEvent(requireActivity(), "max_yearly", paywallId, productVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                    } else {
                        // selectedTier values 0, 1 and 2 log weekly, monthly and yearly with their
                        // matching price fields; any other value logs nothing.
                        switch (selectedTier) {
                            case 0:
                                com.facebook.appevents.AppEventsLogger logger2 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                                java.math.BigDecimal amount2 = java.math.BigDecimal.valueOf(weeklyPriceValue);
                                java.util.Currency currency2 = java.util.Currency.getInstance(currencyCode);
                                if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger2) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                    try {
                                        logger2.logPurchase(amount2, currency2, null);
                                    } catch (Throwable t) {
                                        com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                    }
                                }
                                android.util.Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + weeklyPriceValue);
                                logPurchaseEvent(requireActivity(), "weekly", paywallId, productVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                                break;
                            case 1:
                                com.facebook.appevents.AppEventsLogger logger1 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                                java.math.BigDecimal amount1 = java.math.BigDecimal.valueOf(monthlyPriceValue);
                                java.util.Currency currency1 = java.util.Currency.getInstance(currencyCode);
                                if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger1) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                    try {
                                        logger1.logPurchase(amount1, currency1, null);
                                    } catch (Throwable t) {
                                        com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                    }
                                }
                                android.util.Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + monthlyPriceValue);
                                logPurchaseEvent(requireActivity(), "monthly", paywallId, productVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                                break;
                            case 2:
                                com.facebook.appevents.AppEventsLogger logger0 = com.facebook.appevents.AppEventsLogger.newLogger(requireContext());
                                java.math.BigDecimal amount0 = java.math.BigDecimal.valueOf(yearlyPriceValue);
                                java.util.Currency currency0 = java.util.Currency.getInstance(currencyCode);
                                if (!com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(logger0) && !com.facebook.internal.instrument.crashshield.CrashShieldHandler.isObjectCrashing(com.facebook.appevents.AppEventsLogger.class)) {
                                    try {
                                        logger0.logPurchase(amount0, currency0, null);
                                    } catch (Throwable t) {
                                        com.facebook.internal.instrument.crashshield.CrashShieldHandler.handleThrowable(t, com.facebook.appevents.AppEventsLogger.class);
                                    }
                                }
                                android.util.Log.d("Facebook", "Initiated purchase currency:" + currencyCode + " Value:" + yearlyPriceValue);
                                logPurchaseEvent(requireActivity(), "yearly", paywallId, productVariant, titleVariant, toggleVariant, buttonVariant, animationVariant);
                                break;
                        }
                    }
                }

                // Play Billing refunds purchases that are never acknowledged, so each
                // unacknowledged purchase is acknowledged here; purchases already acknowledged go
                // straight to the close step.
                if (!purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    if (purchaseToken == null) {
                        okhttp3.Exceptions.throwIllegalArgumentMessage("Purchase token must be set");
                        return;
                    }
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchaseToken);
                    // The acknowledgement is asynchronous and reports to acknowledgeCallback, so
                    // the log line and the screen close below happen before its result is known.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), acknowledgeCallback);
                    Log.d("purchase", "PRODUCT ACKNOWLEDGED");

                    // Dismiss dialog and navigate to home after successful purchase
                    if (isAdded() && awaitingPurchaseResult) {
                        com.norrania.gemmy.RemoteConfigLoader.showDiscountDialog = false;
                        if (getActivity() instanceof com.norrania.gemmy.MainActivity) {
                            ((com.norrania.gemmy.MainActivity) getActivity()).dismissDiscountDialog();
                        }
                        closeScreen();
                    }
                } else {
                    Log.d("purchase", "PURCHASE COMPLETE");

                    // Dismiss dialog and navigate to home after successful purchase
                    if (isAdded() && awaitingPurchaseResult) {
                        com.norrania.gemmy.RemoteConfigLoader.showDiscountDialog = false;
                        if (getActivity() instanceof com.norrania.gemmy.MainActivity) {
                            ((com.norrania.gemmy.MainActivity) getActivity()).dismissDiscountDialog();
                        }
                        closeScreen();
                    }
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified purchases are only logged; nothing is verified,
                // acknowledged or closed for them.
                Log.d("purchase", "Purchase is Pending. Please complete Transaction");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Log.d("purchase", "PURCHASE STATUS UNKNOWN");
            }
        }
    }


    /**
     * Redraws the plan rows from selectedTier, first resetting every row background and radio icon
     * and then highlighting the chosen one; values outside 0 to 2 return early and leave the
     * current drawing as it was.
     */
    public final void updatePlanSelection() {
        // Only the three known tiers change the selection
        if (selectedTier < 0 || selectedTier > 2) return;
        // Reset all backgrounds and radio icons
        layoutWeekly.setBackgroundResource(R.drawable.paywall_option);
        layoutMonthly.setBackgroundResource(R.drawable.paywall_option);
        layoutYearly.setBackgroundResource(R.drawable.paywall_option);
        circle0.setImageResource(R.drawable.select_circle_unselected);
        circle1.setImageResource(R.drawable.select_circle_unselected);
        circle2.setImageResource(R.drawable.select_circle_unselected);

        switch (selectedTier) {
            case 0:
                layoutWeekly.setBackgroundResource(R.drawable.paywall_option_selected);
                circle0.setImageResource(R.drawable.select_circle_selected);
                break;
            case 1:
                layoutMonthly.setBackgroundResource(R.drawable.paywall_option_selected);
                circle1.setImageResource(R.drawable.select_circle_selected);
                break;
            case 2:
                layoutYearly.setBackgroundResource(R.drawable.paywall_option_selected);
                circle2.setImageResource(R.drawable.select_circle_selected);
                break;
        }
    }

    /**
     * If the current destination is still creditFrag3 it navigates up, and if another destination
     * is current it pops back to navigation_home without removing home. With no view, no
     * NavController or no current destination it falls through and finishes the activity, unless
     * the host is MainActivity.
     */
    public final void closeScreen() {
        if (!isAdded()) return; // Exit immediately if fragment is detached
        try {
            View v = getView();
            if (v != null) {
                // findNavController throws IllegalStateException when the view is not inside a
                // navigation host, and the catch below turns that into the finish path.
                NavController navController = androidx.navigation.Navigation.findNavController(v);
                NavController navControllerImpl =
                        navController;
                if (navControllerImpl.getCurrentDestination() != null &&
                        navControllerImpl.getCurrentDestination().getId() ==
                                R.id.creditFrag3) {
                    // Safe to navigate
                    navController.navigateUp();
                    return;
                } else if (navControllerImpl.getCurrentDestination() != null) {
                    android.util.Log.d("CreditFragment3", "Destination changed, using popBackStack");
                    // The false argument keeps navigation_home itself on the stack, so the user
                    // lands on home even when other screens were pushed above the paywall.
                    navController.popBackStack(R.id.navigation_home, false);
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // NavController not found or no navigation graph - just finish activity
            android.util.Log.d("CreditFragment3", "No NavController found, finishing activity");
        }
        // If not launched from MainActivity, finish the activity (standalone launch)
        if (getActivity() != null && !(getActivity() instanceof com.norrania.gemmy.MainActivity)) {
            // Reached only when navigation did not already return, so an activity hosting this
            // screen outside MainActivity is closed instead.
            getActivity().finish();
        }
    }

    /**
     * Hides the subtitle and money-back text for weekly (0) and monthly (1); any other value,
     * including yearly (2), shows both.
     */
    public final void updateSubtitleVisibility() {
        if (selectedTier == 0 || selectedTier == 1) { // weekly or monthly
            paywallSubtitle.setVisibility(View.GONE);
            moneyBackText.setVisibility(View.GONE);
        } else { // yearly
            paywallSubtitle.setVisibility(View.VISIBLE);
            moneyBackText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the stored price strings once pricesLoaded is true and the placeholder otherwise; does
     * nothing while the fragment is detached, because getString needs a context.
     */
    public final void updatePriceTexts() {
        // Prevent crash: Check if fragment is attached and context is available
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (pricesLoaded) {
            textWeekly.setText(weeklyPrice);
            textMonthly.setText(monthlyPrice);
            textYearly.setText(yearlyPrice);

            // Update max pricing display
            if (yearlyBilledPrice != null && textMaxMonthlyPrice != null) {
                // Example: maxPriceValue 49.99 gives 4.1658, which an en-US formatter with
                // currency USD prints as $4.17.
                float monthlyEquiv = maxPriceValue / 12.0f;
                // Format as "$4.17" style using user's locale
                java.text.NumberFormat formatter = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.getDefault());
                // currencyCode must be a valid ISO 4217 code, or Currency.getInstance throws
                // IllegalArgumentException.
                formatter.setCurrency(java.util.Currency.getInstance(currencyCode));
                String monthlyFormatted = formatter.format(monthlyEquiv);
                textMaxMonthlyPrice.setText(monthlyFormatted);
                String billedText = getString(R.string.billed_yearly, yearlyBilledPrice);
                textMaxYearlyBilled.setText(billedText);
            }
        } else {
            textWeekly.setText(getString(R.string.check_price));
            textMonthly.setText(getString(R.string.check_price));
            textYearly.setText(getString(R.string.check_price));
        }
    }

    /**
     * Logs one purchase analytics event and saves the purchase context to the "subs" preferences;
     * it is static and depends only on the activity and the values passed in.
     */
    public static void logPurchaseEvent(FragmentActivity activity,String planType,String paywallId,int productVariant,int titleVariant,int toggleVariant,int buttonVariant,int animationVariant) {

        SharedPreferences showstat = activity.getSharedPreferences("subs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = showstat.edit();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();  // e.g. "en"
        String country = locale.getCountry();    // e.g. "US"
        long nowMs = System.currentTimeMillis();
        // A missing firstOpenTimeMillis defaults to now and gives 0 days; otherwise whole days are
        // truncated, for example 302400000 ms (3.5 days) gives 3.
        long firstOpenMs  = showstat.getLong("firstOpenTimeMillis", nowMs);
        long daysSinceOpen = (nowMs - firstOpenMs) / 86400000L;
        // The same counter that onResume increments, so it already includes the current view.
        int paywallViews = showstat.getInt("paywall_view_count", 0);

        Bundle eventBundle = BundleKt.bundleOf(new kotlin.Pair<>("device_language", language), new kotlin.Pair<>("device_country", country));
        eventBundle.putString("paywall_id",paywallId);
        eventBundle.putString("plan_type",planType);
        // with_trial is always false for purchases from this paywall.
        eventBundle.putBoolean("with_trial",false);
        eventBundle.putInt("variant_a",productVariant);
        eventBundle.putInt("variant_b",titleVariant);
        eventBundle.putInt("variant_c",toggleVariant);
        eventBundle.putInt("variant_d",buttonVariant);
        eventBundle.putInt("variant_e",animationVariant);
        eventBundle.putLong("days_since_open",daysSinceOpen);
        eventBundle.putInt("paywall_view_count",paywallViews);

        // Get price score from RemoteConfig (pro or max based on planType)
        List<RemoteConfig> cfgs = RemoteConfigLoader.loadConfigs(activity);
        if (cfgs != null && !cfgs.isEmpty()) {
            RemoteConfig rc = cfgs.get(0);
            Map<String, Map<String, Integer>> priceScores;
            // Max purchases read the Max scores and all other plans the Pro scores; both are keyed
            // by productVariant as a string and then by planType, so productVariant 1 with
            // "yearly" reads scores["1"]["yearly"]. Any missing level leaves price_score out of
            // the event.
            if ("max_yearly".equals(planType)) {
                priceScores = rc.getMaxPriceScores();
                android.util.Log.d("REMOTE", "Using max_price_scores for MAX plan");
            } else {
                priceScores = rc.getPriceScores();
            }
            Map<String, Integer> variantMap = priceScores != null ? priceScores.get(String.valueOf(productVariant)) : null;
            if (variantMap != null) {
                Integer score = variantMap.get(planType);
                if (score != null) {
                    eventBundle.putDouble("price_score", score.doubleValue());
                    android.util.Log.d("REMOTE", "Logged score: " + score.doubleValue() + " for " + planType + " (trial: false)");
                }
            }
        }

        firebaseAnalytics.setUserProperty("device_language", language);
        firebaseAnalytics.setUserProperty("device_country", country);
        String event;
        // Each plan type maps to its own event name, and any unlisted plan type is logged as
        // sub_generic.
        switch (planType) {
            case "weekly":
                event = "sub_weekly";
                break;
            case "monthly":
                event = "sub_monthly";
                break;
            case "yearly":
                event = "sub_yearly";
                break;
            case "max_yearly":
                event = "max_yearly";
                break;
            case "yearly_special":
                event = "sub_special";
                break;
            default:
                event = "sub_generic";
        }
        firebaseAnalytics.logEvent(event, eventBundle);

        // The plan, paywall and variant context is persisted with the purchase; the timestamp key
        // includes the plan type, for example initial_purchase_stamp_weekly, and each call
        // overwrites it with the current time.
        editor.putString("active_plan_type", planType);
        editor.putString("last_paywall_id", paywallId);
        editor.putInt("variant_a", productVariant);
        editor.putInt("variant_b", titleVariant);
        editor.putInt("variant_c", toggleVariant);
        editor.putInt("variant_d", buttonVariant);
        editor.putInt("variant_e", animationVariant);
        editor.putLong("days_since_open",daysSinceOpen);
        editor.putInt("paywall_views_at_purchase",paywallViews);
        editor.putLong("initial_purchase_stamp_" + planType, nowMs);
        editor.apply();
    }

    /**
     * Visible modes show the toggle container and invisible modes hide it, and the two modes
     * naming max switch the selection to Max. An unrecognized name shows the container and keeps
     * Pro.
     */
    public final void applyMaxToggleVariant(String variant) {
        android.util.Log.d("MAX_TOGGLE", "Remote config pro_max_toggle: " + variant);
        LinearLayout toggleContainer = requireView().findViewById(R.id.toggleContainer);

        switch (variant) {
            case "visible_pro_selected":
                if (toggleContainer != null) toggleContainer.setVisibility(View.VISIBLE);
                // Pro is already default - do nothing
                break;

            case "visible_max_selected":
                if (toggleContainer != null) toggleContainer.setVisibility(View.VISIBLE);
                // Select Max
                selectMaxToggle();
                break;

            case "invisible_pro_only":
                if (toggleContainer != null) toggleContainer.setVisibility(View.GONE);
                // Pro is default - already configured
                break;

            case "invisible_max_only":
                if (toggleContainer != null) toggleContainer.setVisibility(View.GONE);
                // Force Max
                selectMaxToggle();
                break;

            default:
                if (toggleContainer != null) toggleContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts every Max-dependent view into the Max state and sets maxSelected, which handlePurchases
     * uses to log the Max price; nothing in this method switches back to Pro.
     */
    public final void selectMaxToggle() {
        maxSelected = true;
        toggleMax.setBackgroundResource(R.drawable.toggle_pill_selected);
        toggleMax.setTextColor(requireContext().getColor(R.color.black));
        togglePro.setBackgroundResource(R.drawable.toggle_pill_unselected);
        togglePro.setTextColor(requireContext().getColor(R.color.theme_aware_grey));
        proBulletPoints.setVisibility(View.GONE);
        maxBulletPoints.setVisibility(View.VISIBLE);
        paywallTitlePro.setVisibility(View.GONE);
        paywallTitleMax.setVisibility(View.VISIBLE);
        priceBoxPro.setVisibility(View.GONE);
        priceBoxMax.setVisibility(View.VISIBLE);
    }

    /**
     * Picks a key at random with probability proportional to its weight and returns it parsed as
     * an int; a null or empty map, a zero total, or a key that is not an integer gives 0.
     */
    public static int pickWeightedVariant(Map<String, Integer> weights) {
        // sum up all the weights
        if (weights == null || weights.isEmpty()) return 0;
        int total = 0;
        for (int w : weights.values()) {
            total += w;
        }
        if (total == 0) return 0;
        // random in [1,total]
        int r = new Random().nextInt(total) + 1;
        int cumulative = 0;
        // walk through and find the bucket
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            cumulative += e.getValue();
            if (r <= cumulative) {
                try {
                    return Integer.parseInt(e.getKey());
                } catch (NumberFormatException ex) {
                    return 0;  // fallback
                }
            }
        }
        // should never really get here
        return 0;
    }
}
