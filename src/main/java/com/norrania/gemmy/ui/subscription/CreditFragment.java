/*
 * Shows a subscription screen with monthly and yearly plans, connects its views to click handlers
 * and runs the Google Play Billing purchase flow for them. onViewCreated reads the IsSpecial
 * extra, binds the views, selects the yearly plan and builds the billing client with this fragment
 * as purchase listener, starting the connection only when a network is up. Purchase results reach
 * onPurchasesUpdated, which passes successful lists to handlePurchases. handlePurchases checks
 * signatures, acknowledges purchases and records the "isBought" flag in the "subs" preferences.
 * selectedPlan, priceLoaded and the price strings are shared state that updateTabBackgrounds and
 * updatePriceTexts only render, so callers must set them first.
 */
package com.norrania.gemmy.ui.subscription;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;

import common.ClickDelegate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.billingclient.api.Purchase;
import com.norrania.gemmy.R;

import credit.ClickHandler;
import credit.CreditCallback;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CreditFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Built in onViewCreated and null before then, so queryProductDetails and the purchase
     * handlers need the view to have been created.
     */
    public BillingClient billingClient;
    public LinearLayout monthlyLayout;
    public LinearLayout yearlyLayout;


    /**
     * Editor for the private "subs" preferences. Every write here uses apply, so "isBought" is
     * saved asynchronously.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * 0 is monthly and 1 is yearly. updateTabBackgrounds ignores any other value and leaves the
     * backgrounds as they were.
     */
    public int selectedPlan;



    public RadioButton monthlyRadio;
    public RadioButton yearlyRadio;
    public TextView specialPriceText;
    public TextView monthlyPriceText;
    public TextView yearlyPriceText;
    public TextView subscribeButton;
    public TextView restoreButton;
    public TextView termsText;
    public TextView privacyText;
    public ImageView closeButton;
    /**
     * When true, updatePriceTexts shows only the special yearly price once prices are loaded.
     */
    public boolean isSpecial;
    public String MonthlyPrice;
    public String YearlyPrice;
    /**
     * Until this is true, updatePriceTexts shows "Checking" instead of MonthlyPrice and
     * YearlyPrice.
     */
    public boolean priceLoaded = false;


    /**
     * Builds a one-product query of type "subs" for the given id and sends it asynchronously. The
     * response goes to a CreditCallback built with this fragment and code 0, and
     * fragment.billingClient must already exist.
     */
    public static void queryProductDetails(CreditFragment fragment, String product) {
        /* Sets parameter of querying the product */
        QueryProductDetailsParams.Product.Builder productParams = QueryProductDetailsParams.Product.newBuilder();
        productParams.setProductId(product);
        productParams.setProductType("subs");
        QueryProductDetailsParams.Product productEntry = productParams.build();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
        productList.add(Objects.requireNonNull(productEntry));
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(Collections.unmodifiableList(productList));
        QueryProductDetailsParams queryProductDetailsParams = builder.build();

        fragment.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new CreditCallback(fragment, 0));

    }



    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        return inflater.inflate(R.layout.fragment_credit, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {



        // Extras come from the host activity's intent, not from fragment arguments. With no
        // extras, isSpecial keeps its default of false.
        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            isSpecial = bundle.getBoolean("IsSpecial", false);
        }

        restoreButton = requireView().findViewById(R.id.restoreButton);
        closeButton = requireView().findViewById(R.id.closeButton);

        // --------------------------------------------------------INITIALIZING SHARED PREFERENCES
        SharedPreferences subsPrefs = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE);
        prefsEditor = subsPrefs.edit();


        //-----------------------------------------------------------INITIALIZING VIEWS


        monthlyLayout = requireView().findViewById(R.id.monthlyBox);
        yearlyLayout = requireView().findViewById(R.id.yearlyBox);
        monthlyPriceText = requireView().findViewById(R.id.priceMonthly);


        yearlyPriceText = requireView().findViewById(R.id.priceYearly);
        specialPriceText = requireView().findViewById(R.id.priceYearlySpecial);
        monthlyRadio = requireView().findViewById(R.id.monthlyRadio);
        yearlyRadio = requireView().findViewById(R.id.yearlyRadio);
        subscribeButton = requireView().findViewById(R.id.subscribeBtn);
        termsText = requireView().findViewById(R.id.termsText);
        privacyText = requireView().findViewById(R.id.privacyText);


        //----------------------------------------------------------HANDLING THE DEFAULT SELECTED VALUES
        //----------------------------------------------------------MAKING YEARLY PACK AS DEFAULT


        selectedPlan = 1;
        // Runs before any price is known, so the yearly tab is drawn highlighted with "Checking"
        // in both price texts.
        updatePriceTexts();
        updateTabBackgrounds();


        //---------------------------------------------------------MAKE CHANGES ON CLICK LISTENERS

        monthlyLayout.setOnClickListener(new ClickHandler(this, 0));
        // Every ClickHandler gets this fragment plus an integer code from 0 to 7, and that code is
        // the only thing telling the handlers apart.
        yearlyLayout.setOnClickListener(new ClickHandler(this, 1));

        monthlyRadio.setOnClickListener(new ClickHandler(this, 2));
        yearlyRadio.setOnClickListener(new ClickHandler(this, 3));

        subscribeButton.setOnClickListener(new ClickHandler(this, 4));

        termsText.setOnClickListener(new ClickHandler(this, 5));

        privacyText.setOnClickListener(new ClickHandler(this, 6));


        //---------------------------------------------------------CREATE BILLING CLIENT

        BillingClient.Builder builder = BillingClient.newBuilder(requireContext());
        // Play Billing needs pending-purchase support enabled before build() will create the
        // client.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        // Purchase results from launched flows come back to onPurchasesUpdated on this fragment.
        builder.setListener(this);
        billingClient = builder.build();
        ConnectivityManager cm =
                (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active. The client is then built but
        // never connected here, and no CreditCallback code 1 receives a connection result.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            billingClient.startConnection(new CreditCallback(this, 1));
        }
        closeButton.setOnClickListener(new ClickHandler(this, 7));

        // Restore is the only control wired to ClickDelegate instead of ClickHandler.
        restoreButton.setOnClickListener(new ClickDelegate(this, 1));

    }

    public final void handlePurchases(List purchases) {
        // Unchecked cast of the raw list. Each purchase is handled in list order, and some
        // branches end the whole method early.
        for (Purchase purchase : (List<Purchase>) purchases) {
            Log.d("sku", "OWNED PRODUCTS:" + purchase.getProducts());
            boolean isSubscriptionProduct = purchase.getProducts().contains("monthly_v1") || purchase.getProducts().contains("yearly_v1");
            if (!isSubscriptionProduct) {
                // This write happens before the purchase state is checked, so it applies to
                // pending and unknown purchases too.
                prefsEditor.putBoolean("isBought", false).apply();
            }
            //check purchase state
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //user has valid subscription, verify purchase

                PublicKey publicKey = null;
                boolean ok = false;
                String json = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                try {
                    // The key is decoded as an X.509 RSA public key. The SHA1withRSA check covers
                    // the original JSON bytes, encoded in the platform default charset, against
                    // the Base64-decoded signature.
                    byte[] decodedKey = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjzUWXxyBdzBMKtLikF1wluOY2n5CyT6FHiN6NOY1L0hCkeDx8ReDK+ovGJhShV/7IWrzYZHoQXXloiUYMjpqNfLBpgSvh/bo9PqpnHOyQCyv9AaatUbS0wllEtQq0mAxLuc1o3Qx2R0BIjIiGKwbRpQLw4WW03HBq30kwdCRQ/CaFw5FoZ8v8lIz6CqfegBhbHplCH/Hu2CDwk3swU+o9TTogzIfsjqmAurMylw2c75A6phbfACNDFrYpSGN4TVdih+dkFiD6DezMVNrzplXQtRQOctRgIKtYPAyJE3c+cntpWzkWoxm22vC3zHZ0z3ny6/VKv5CJRUM59CzmRNBKQIDAQAB", Base64.DEFAULT);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    X509EncodedKeySpec x509publicKey = new X509EncodedKeySpec(decodedKey);
                    publicKey = keyFactory.generatePublic(x509publicKey);
                    Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
                    signatureAlgorithm.initVerify(publicKey);
                    signatureAlgorithm.update(json.getBytes());
                    ok = signatureAlgorithm.verify(Base64.decode(signature, Base64.DEFAULT));
                } catch (Exception e) {
                    // Any failure, such as bad Base64, a bad key or a missing algorithm, leaves ok
                    // false, so the purchase is treated as invalid.
                    e.printStackTrace();
                }
                if (!ok) {
                    Toast.makeText(requireContext().getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    // This returns from the whole method, so purchases after an invalid one in the
                    // same list are never handled.
                    return;
                }
                if (isSubscriptionProduct) {
                    prefsEditor.putBoolean("isBought", true).apply();
                }
                if (!purchase.isAcknowledged()) {
                    // Acknowledge the purchase
                    String purchaseToken = purchase.getPurchaseToken();
                    if (purchaseToken == null) {
                        // The exception ends the loop and propagates to whoever called
                        // handlePurchases.
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.setPurchaseToken(purchaseToken);
                    // The result goes to the shared purchaseAckListener, and this branch does not
                    // navigate. Example: an unacknowledged "yearly_v1" purchase sets isBought
                    // true, sends the acknowledgement and stays on this screen.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), purchaseAckListener);
                    Log.d("purchase", "PRODUCT ACKNOWLEDGED");

                } else {
                    // Grant entitlement to the user
                    prefsEditor.putBoolean("isBought", true).apply();
                    Log.d("purchase", "PURCHASE COMPLETE");
                    // Navigation happens inside the loop, once for each acknowledged purchased
                    // item.
                    NavHostFragment.findNavController(this).navigate(R.id.action_creditFragment_to_mainFragment, null, null);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified purchases are only logged and nothing is granted for
                // them.
                Log.d("purchase", "Purchase is Pending. Please complete Transaction");

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Log.d("purchase", "PURCHASE STATUS UNKNOWN");
            }
        }
    }


    public final void updateTabBackgrounds() {
        // Example: selectedPlan 0 gives the monthly box the rounded background and the checked
        // radio, and case 1 mirrors this for yearly.
        switch (selectedPlan) {
            case 0:

                monthlyLayout.setBackgroundResource(R.drawable.back_rounded13);
                yearlyLayout.setBackgroundResource(R.drawable.back_square1);
                monthlyRadio.setBackgroundResource(R.drawable.radio_checked);
                yearlyRadio.setBackgroundResource(R.drawable.radio_unchecked);
                break;

            case 1:

                monthlyLayout.setBackgroundResource(R.drawable.back_square1);
                yearlyLayout.setBackgroundResource(R.drawable.back_rounded13);
                yearlyRadio.setBackgroundResource(R.drawable.radio_checked);
                monthlyRadio.setBackgroundResource(R.drawable.radio_unchecked);
                break;
        }
    }

    /**
     * Initialised at construction with this fragment, and one instance is reused for every
     * acknowledgement.
     */
    public final CreditCallback purchaseAckListener = new CreditCallback(this, 3);

    @Override
    public void onPurchasesUpdated(BillingResult r, List purchases) {
        // Response codes: 0 = OK, 7 = item already owned, 1 = user canceled
        if (r.getResponseCode() == 0 && purchases != null) {
            // An OK code with a null list fails this test and falls through to the generic error
            // toast.
            handlePurchases(purchases);
        } else if (r.getResponseCode() == 7) {
            // An already-owned item triggers a fresh query of owned subscriptions, whose result
            // goes to CreditCallback code 2.
            QueryPurchasesParams.Builder queryPurchasesParams = QueryPurchasesParams.newBuilder();
            queryPurchasesParams.setProductType("subs");
            billingClient.queryPurchasesAsync(queryPurchasesParams.build(),
                    new CreditCallback(this, 2));
        } else if (r.getResponseCode() == 1) {
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.purchase_cancelled), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext().getApplicationContext(), "Error " + r.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void updatePriceTexts() {
        // There are three outcomes: not loaded shows "Checking" twice, loaded and special shows
        // only the special text, and loaded and normal shows both prices.
        if (priceLoaded) {
            if (isSpecial) {
                specialPriceText.setVisibility(View.VISIBLE);
                // In special mode the monthly and yearly texts are not touched and keep whatever
                // they last showed.
                specialPriceText.setText(YearlyPrice);
            } else {
                monthlyPriceText.setText(MonthlyPrice);
                yearlyPriceText.setText(YearlyPrice);
                specialPriceText.setVisibility(View.GONE);
            }
        } else {
            monthlyPriceText.setText("Checking");
            yearlyPriceText.setText("Checking");
            specialPriceText.setVisibility(View.GONE);
        }
    }
}
