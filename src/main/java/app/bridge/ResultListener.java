package app.bridge;

import com.inmobi.media.mh;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import functions.Consumer2;

/**
 * Receives billing purchase updates and forwards the BillingResult and purchase list to a static
 * mh method, together with the stored handler and Consumer2 callback. Mode 0 calls mh.b, and any
 * other mode calls mh.a.
 */
public final class ResultListener implements PurchasesUpdatedListener {
    public final int mode;
    public final mh handler;
    public final Consumer2 callback;

    /**
     * Unlike the other bridge classes, the mode is the first constructor argument rather than the
     * last.
     */
    public ResultListener(int i, mh handler, Consumer2 callback) {
        this.mode = i;
        this.handler = handler;
        this.callback = callback;
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        switch (this.mode) {
            case 0:
                mh.b(this.handler, this.callback, billingResult, list);
                return;
            default:
                mh.a(this.handler, this.callback, billingResult, list);
                return;
        }
    }
}
