package app.subscription;

import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment2;

import java.util.List;
import java.util.Objects;

/**
 * Launches the billing flow once product details arrive, and passes purchase updates on to the
 * fragment.
 */
public final class SubscriptionPurchaseListener implements t0.o, t0.n_2 {
    public final CreditFragment2 fragment;


    public SubscriptionPurchaseListener(CreditFragment2 credit) {
        this.fragment = credit;
    }


    @Override
    public void a(t0.h_2 billingResult, t0.r queryResult) {
        List list = queryResult.a;
        // Acts only on response code 0 with at least one product; otherwise no flow starts and
        // nothing is reported.
        if (billingResult.a == 0 && list != null && list.size() > 0) {
            List offers = ((t0.m_2) list.get(0)).h;
            Objects.requireNonNull(offers);
            // Buys the first offer of the first product; any other offers are ignored.
            String offerToken = ((t0.l_2) offers.get(0)).a;
            m7.h_2 productParamsBuilder = new m7.h_2(22, false);
            productParamsBuilder.v((t0.m_2) list.get(0));
            productParamsBuilder.u(offerToken);
            ImmutableList paramsList = ImmutableList.of(productParamsBuilder.c());
            m7.h_2 flowParamsBuilder = t0.g_2.a();
            flowParamsBuilder.w(paramsList);
            t0.g_2 flowParams = flowParamsBuilder.d();
            CreditFragment2 credit = this.fragment;
            credit.billingClient.d(credit.m0(), flowParams);
        }
    }

    @Override
    public void g(t0.h_2 billingResult, List list) {
        // Every purchase update reaches handlePurchases, whatever its result code.
        this.fragment.handlePurchases(list);
    }
}
