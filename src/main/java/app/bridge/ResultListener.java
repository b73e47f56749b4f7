package app.bridge;

import com.inmobi.media.mh;

import java.util.List;

import billing.BillingResult;
import billing.PurchaseUpdateListener;
import functions.Consumer2;

/**
 * Forwards purchase updates to one of two handler routines, passing along the consumer that
 * receives their result.
 */
public final class ResultListener implements PurchaseUpdateListener {
    public final int mode;
    public final mh handler;
    public final Consumer2 callback;

    public ResultListener(int i, mh handler, Consumer2 callback) {
        this.mode = i;
        this.handler = handler;
        this.callback = callback;
    }

    @Override // billing.PurchaseUpdateListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Mode 0 goes to the first routine; every other mode goes to the second.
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
