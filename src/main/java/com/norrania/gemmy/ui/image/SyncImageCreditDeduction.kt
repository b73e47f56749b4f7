/*
 * Pushes this device's image credit balance from SharedPreferences to its node in the Realtime
 * Database after a deduction. Only the counter that was spent, daily or top-up, is written,
 * together with the reset date. Because updateChildren is used, other children of the node are
 * left alone. Any failure is logged and swallowed, so the caller never sees an error.
 */
package com.norrania.gemmy.ui.image

import com.norrania.gemmy.services.DeviceIdProvider
import kotlinx.coroutines.tasks.await

suspend fun ImageChatFragment.syncImageCreditDeduction(prefs: android.content.SharedPreferences, today: String, isDaily: Boolean) {
    try {
        val deviceId = DeviceIdProvider.getDeviceId(requireContext())
        val rtdbRef = com.google.firebase.database.FirebaseDatabase.getInstance()
            .getReference("android_device_usage").child(deviceId)
        val dailyImg = prefs.getInt("dailyImageCredits", 0)
        val topUpImg = prefs.getInt("topUpImageCredits", 0)
        val updates: MutableMap<String, Any> = HashMap()
        updates["lastImageReset"] = today
        // isDaily chooses which single counter is sent. If a key is missing from prefs, its value
        // is sent as 0.
        if (isDaily) updates["dailyImageCredits"] = dailyImg
        else updates["topUpImageCredits"] = topUpImg
        rtdbRef.updateChildren(updates).await()
        android.util.Log.d("USAGE_LIMITS", "Synced image credit deduction to Realtime Database")
    } catch (e: Exception) {
        android.util.Log.e("USAGE_LIMITS", "Failed to sync image credit to Realtime Database", e)
    }
}
