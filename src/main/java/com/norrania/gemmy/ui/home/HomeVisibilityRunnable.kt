package com.norrania.gemmy.ui.home

import android.view.View
import android.widget.LinearLayout

/**
 * The type of target must match kind: 0 and 1 need a LinearLayout, any other kind needs a
 * HomeFragment, or the cast throws.
 */
class HomeVisibilityRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        // ── 1. Fade out, then hide ───────────────────────────────────────────────────────
        if (kind == 0)
        {
            val historyList = target as LinearLayout

            // Set the animation properties
            historyList.animate()
                .alpha(0f)
                .setDuration(1000L)  // Adjust the duration based on your preference
                .withEndAction(HomeVisibilityRunnable(target, 1))
        }

        // ── 2. Hide the layout ───────────────────────────────────────────────────────────
        if (kind == 1)
            (this.target as LinearLayout).visibility = View.GONE

        // ── 3. Hide ad and upgrade controls ──────────────────────────────────────────────
        if (kind == 0 || kind == 1) return
        val home = this.target as HomeFragment
        if (home.isAdded)
        {
            home.maxAdView.setVisibility(View.GONE)
            home.buttonUpgrade.setVisibility(View.GONE)
            home.mailIcon.setVisibility(View.GONE)
        }
    }
}
