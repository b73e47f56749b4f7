/*
 * Keeps today's message usage in preferences and restarts it at 0 when the date changes. The
 * remaining count comes from UsageService, so getCurrentCredits resets first rather than report
 * the previous day's spending.
 */
package com.norrania.gemmy.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrania.gemmy.services.UsageService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily text-message credits. The day's budget is UsageService's message grant for the tier;
 * what was spent today is kept in the "usage_cache" preferences (dailyMessagesUsed,
 * lastMessageReset) that UsageService also reads and resets.
 */
public final class CreditManager {

    private final Context context;
    private final SharedPreferences prefs;

    public CreditManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("usage_cache", Context.MODE_PRIVATE);
    }

    /** Starts a new day's budget once per day; true when it did. */
    public boolean grantDailyCredits() {
        // Uses the device's local date, so the budget restarts at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (today.equals(prefs.getString("lastMessageReset", ""))) return false;
        prefs.edit().putInt("dailyMessagesUsed", 0).putString("lastMessageReset", today).apply();
        return true;
    }

    public int getCurrentCredits() {
        grantDailyCredits();
        return UsageService.INSTANCE.getRemainingMessages(context);
    }

    public void deductCredit(int amount) {
        // No upper bound is applied, so spending past the grant just raises the used count
        // further.
        prefs.edit().putInt("dailyMessagesUsed", prefs.getInt("dailyMessagesUsed", 0) + amount).apply();
    }

    public void addCredit(int amount) {
        // Clamped at zero: refunding 3 when 2 were used leaves 0, not -2.
        prefs.edit().putInt("dailyMessagesUsed", Math.max(0, prefs.getInt("dailyMessagesUsed", 0) - amount)).apply();
    }
}
