// Plain stand-in for an internal InMobi SDK class (no public name): responses map to nothing and
// purchase updates are not handled.
package com.inmobi.media;

import com.android.billingclient.api.BillingResult;
import functions.Consumer2;
import java.util.List;

public class mh {
    public static Object a(mh handler, hh response) { return null; }
    public static Object a(mh handler, Zg response) { return null; }
    public static void a(mh handler, Consumer2 callback, BillingResult result, List purchases) {}
    public static void b(mh handler, Consumer2 callback, BillingResult result, List purchases) {}
}
