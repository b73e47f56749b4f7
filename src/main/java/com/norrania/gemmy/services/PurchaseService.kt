/*
 * Writes one map per device to purchases/<deviceId> in the Realtime Database. Nothing is awaited:
 * the call returns at once and a failure only reaches the log.
 */
package com.norrania.gemmy.services

import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue

/**
 * Registers a Play purchase with the backend: the device's entry in the Realtime Database
 * records the products, the purchase token and the tier (pro or max) it grants.
 */
object PurchaseService {

    @JvmStatic
    fun registerPurchaseAsync(context: Context, purchase: Purchase, tier: String) {
        val deviceId = DeviceIdProvider.getDeviceId(context)
        // setValue replaces the whole entry for the device, so a later purchase overwrites the
        // earlier record rather than adding to it. registeredAt is filled in with the database
        // server's time, not the device clock.
        FirebaseDatabase.getInstance().getReference("purchases").child(deviceId)
            .setValue(
                mapOf(
                    "products" to purchase.products,
                    "purchaseToken" to purchase.purchaseToken,
                    "purchaseTime" to purchase.purchaseTime,
                    "tier" to tier,
                    "registeredAt" to ServerValue.TIMESTAMP
                )
            )
            .addOnFailureListener { Log.e("PurchaseService", "Registering the purchase failed", it) }
    }
}
