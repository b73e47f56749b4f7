// Plain stand-in for com.applovin.mediation.ads.MaxAdView: a banner slot that loads nothing; each
// load reports no fill (code 204) to its listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<String, Object> extras = new HashMap<>();

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("adUnitId".equals(attrs.getAttributeName(i))) adUnitId = attrs.getAttributeValue(i);
            }
        }
    }

    public String getAdUnitId() { return adUnitId; }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    /**
     * Stored but never called here, since no ad ever loads.
     */
    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setLocalExtraParameter(String key, Object value) { extras.put(key, value); }

    public void setExtraParameter(String key, String value) { extras.put(key, value); }

    public void loadAd() {
        if (listener == null) return;
        // The failure is delivered synchronously inside loadAd(), while the SDK requests an ad and
        // reports back later.
        listener.onAdLoadFailed(adUnitId, new MaxError() {
            @Override public int getCode() { return 204; }
            @Override public String getMessage() { return "No fill"; }
        });
    }

    public void startAutoRefresh() {}

    public void stopAutoRefresh() {}

    public void destroy() {}
}
