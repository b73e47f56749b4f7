package app.subscription;

import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment2;

import java.util.ArrayList;

/**
 * Billing client setup listener for CreditFragment2, also used as a callback taking a billing
 * result.
 */
public final class BillingSetupListener implements t0.a_2, t0.e_2 {
    public final CreditFragment2 fragment;


    public BillingSetupListener(CreditFragment2 credit) {
        this.fragment = credit;
    }


    @Override
    public void a(t0.h_2 billingResult) {
        // Leaves the paywall only on code 0, while the fragment is added and has a view, and only
        // after a purchase was started from it.
        if (billingResult.a == 0) {
            CreditFragment2 credit = this.fragment;
            if (credit.O() && credit.K != null && credit.isPaywallActive) {
                credit.navigateAwayFromPaywall();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(t0.h_2 billingResult) {
        // Any non-zero setup result skips every query, so no prices load.
        if (billingResult.a == 0) {
            CreditFragment2 credit = this.fragment;
            // Queries existing subscriptions and in-app purchases separately, each with its own
            // callback.
            g7.a_2 subsQuery = new g7.a_2(4);
            subsQuery.b = "subs";
            credit.billingClient.f(subsQuery.a(), new io.ktor.client.plugins.contentnegotiation.b_2(this, 20));
            g7.a_2 inAppQuery = new g7.a_2(4);
            inAppQuery.b = "inapp";
            credit.billingClient.f(inAppQuery.a(), new s5.g_2(this, 11));
            // This id list is built but not used in the queries below.
            ArrayList productIds = new ArrayList<>();
            new ArrayList<>();
            productIds.add(credit.weeklyProductId);
            productIds.add(credit.monthlyProductId);
            productIds.add(credit.weeklyTrialProductId);
            productIds.add(credit.yearlyProductId);
            productIds.add(credit.yearlySpecialProductId);
            s5.g_2 subProduct = new s5.g_2(1);
            com.facebook.internal.n_2 monthlyBuilder = new com.facebook.internal.n_2();
            monthlyBuilder.a = credit.monthlyProductId;
            monthlyBuilder.b = "subs";
            t0.q monthlyProduct = monthlyBuilder.a();
            com.facebook.internal.n_2 weeklyBuilder = new com.facebook.internal.n_2();
            weeklyBuilder.a = credit.weeklyProductId;
            weeklyBuilder.b = "subs";
            t0.q weeklyProduct = weeklyBuilder.a();
            com.facebook.internal.n_2 yearlyBuilder = new com.facebook.internal.n_2();
            yearlyBuilder.a = credit.yearlyProductId;
            yearlyBuilder.b = "subs";
            t0.q yearlyProduct = yearlyBuilder.a();
            com.facebook.internal.n_2 yearlySpecialBuilder = new com.facebook.internal.n_2();
            yearlySpecialBuilder.a = credit.yearlySpecialProductId;
            yearlySpecialBuilder.b = "subs";
            t0.q yearlySpecialProduct = yearlySpecialBuilder.a();
            com.facebook.internal.n_2 maxYearlyBuilder = new com.facebook.internal.n_2();
            maxYearlyBuilder.a = credit.maxYearlyProductId;
            maxYearlyBuilder.b = "subs";
            // The subscription details query covers monthly, weekly, yearly, yearly special and
            // max yearly; the weekly trial id is not included.
            subProduct.m(ImmutableList.of(monthlyProduct, weeklyProduct, yearlyProduct, yearlySpecialProduct, maxYearlyBuilder.a()));
            io.ktor.client.plugins.contentnegotiation.b_2 subsParams = subProduct.h();
            s5.g_2 inAppProduct = new s5.g_2(1);
            com.facebook.internal.n_2 lifetimeBuilder = new com.facebook.internal.n_2();
            // These two lifetime ids must match the ones PurchaseResultUpdater checks.
            lifetimeBuilder.a = "lifetime_v1";
            lifetimeBuilder.b = "inapp";
            t0.q lifetimeProduct = lifetimeBuilder.a();
            com.facebook.internal.n_2 lifetimeSpecialBuilder = new com.facebook.internal.n_2();
            lifetimeSpecialBuilder.a = "lifetime_special_v1";
            lifetimeSpecialBuilder.b = "inapp";
            inAppProduct.m(ImmutableList.of(lifetimeProduct, lifetimeSpecialBuilder.a()));
            io.ktor.client.plugins.contentnegotiation.b_2 inAppParams = inAppProduct.h();
            // Callback actions 0 and 1 route the results to the subscription and in-app pricing
            // handlers.
            credit.billingClient.e(subsParams, new PurchaseQueryCallback(credit, 0));
            credit.billingClient.e(inAppParams, new PurchaseQueryCallback(credit, 1));
        }
    }
}
