/*
 * Looks up the account's record under web_subscriptions/<emailKey> and copies whether its status
 * is "active" into the shared "subs" flags that PurchaseStatus reads.
 */
package com.norrania.gemmy.services

import android.content.Context
import com.google.firebase.database.FirebaseDatabase

/**
 * Subscriptions bought on the web, kept in the Realtime Database under the account's email.
 */
object SubscriptionService {

    /** The database key of an email ('.' may not appear in a key). */
    fun emailKey(email: String): String = email.lowercase().replace('.', ',')

    /**
     * Reads the web subscription of [email]: an active one is stored as isBoughtFromWeb and then
     * [onActive] runs; otherwise isBoughtFromWeb is cleared.
     */
    @JvmStatic
    fun checkWebSubscription(context: Context, email: String, onActive: () -> Unit) {
        // A one-time read. No failure listener is attached, so if the read fails the stored flag
        // and onActive are left untouched.
        FirebaseDatabase.getInstance().getReference("web_subscriptions").child(emailKey(email)).get()
            .addOnSuccessListener { snapshot ->
                val active = snapshot.child("status").getValue(String::class.java) == "active"
                // Written to the same file and key as PurchaseStatus.isBoughtFromWeb. Any status
                // other than exactly "active", including a missing one, stores false.
                context.getSharedPreferences("subs", Context.MODE_PRIVATE).edit()
                    .putBoolean("isBoughtFromWeb", active).apply()
                // Runs only for an active subscription, on the thread where the Task delivers its
                // success callback.
                if (active) onActive()
            }
    }
}
