// Plain stand-in for com.amazon.device.ads.DTBAdRequest: no bid is made; each load fails (no fill).
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdRequest {
    public DTBAdRequest() {}

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {}

    public void setSizes(DTBAdSize... sizes) {}

    public void loadAd(DTBAdCallback callback) {
        if (callback != null) callback.onFailure(new AdError("No fill"));
    }
}
