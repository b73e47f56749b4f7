/*
 * Recognises this app's subscription products by exact id and sorts them by plan type.
 * allProductIds gates every check, and maxProductIds is a subset of it, so any Max id is also a
 * valid id.
 */
package subscriptions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The store's subscription product ids (every set the paywalls' variant A can choose), which of
 * them are the Max tier, and the plan type of an id.
 */
public final class SubscriptionProducts {

    public static final Set<String> maxProductIds = new HashSet<>(Arrays.asList(
            "max_yearly_v1", "max_yearly_v2", "max_yearly_v3"));

    public static final Set<String> allProductIds = new HashSet<>(Arrays.asList(
            "weekly_trial", "weekly_v1", "monthly_v1", "yearly_v1", "yearly_special_v1",
            "weekly_trial_v2", "weekly_v2", "monthly_v2", "yearly_v2", "yearly_special_v2",
            "weekly_trial_v3", "weekly_v3", "monthly_v3", "yearly_v3", "yearly_special_v3",
            "weekly_trial_v4", "weekly_v4", "monthly_v4", "yearly_v4", "yearly_special_v4",
            "max_yearly_v1", "max_yearly_v2", "max_yearly_v3"));

    private SubscriptionProducts() {
    }

    /** True when one of the purchase's products is a subscription of this app (Pro or Max). */
    public static boolean isValidProduct(List<String> productIds) {
        // One known id anywhere in the list is enough, and an empty list gives false.
        for (String productId : productIds) {
            if (allProductIds.contains(productId)) return true;
        }
        return false;
    }

    /** True when one of the purchase's products is a Max subscription. */
    public static boolean isMaxProduct(List<String> productIds) {
        for (String productId : productIds) {
            if (maxProductIds.contains(productId)) return true;
        }
        return false;
    }

    /** "weekly", "monthly", "yearly", "yearly_special" or "max_yearly"; null for an unknown id. */
    public static String planTypeOf(String productId) {
        // An id outside allProductIds gives null even when its prefix would match, for example
        // "yearly_v9".
        if (productId == null || !allProductIds.contains(productId)) return null;
        if (productId.startsWith("max_yearly")) return "max_yearly";
        // This test must come before the plain "yearly" one, because "yearly_special_v2" also
        // starts with "yearly" and would otherwise come back as "yearly".
        if (productId.startsWith("yearly_special")) return "yearly_special";
        if (productId.startsWith("yearly")) return "yearly";
        if (productId.startsWith("monthly")) return "monthly";
        // Only weekly ids are left at this point, so "weekly_trial_v3" and "weekly_v3" both give
        // "weekly".
        return "weekly";
    }
}
