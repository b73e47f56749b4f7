/*
 * Handles taps on the first onboarding page: mode 0 moves the host activity's pager to page 1,
 * first appending that page when the adapter holds fewer than two fragments; any other mode opens
 * the terms web page.
 */
package app.onboarding

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment

import data.OnBoardingData

import com.norrania.gemmy.GlobalApplication
import com.norrania.gemmy.ui.onBoarding.OnBoarding1Fragment
import com.norrania.gemmy.ui.onBoarding.OnBoardingActivity
import com.safedk.android.utils.Logger

/**
 * Any mode other than 0 opens the terms page.
 */
class OnBoardingClickListener(val fragment: OnBoarding1Fragment, val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val activity = fragment.activity
                // Nothing happens when the fragment is detached or hosted elsewhere.
                if (activity is OnBoardingActivity) {
                    if (activity.adapter.fragments.size >= 2) {
                        activity.binding.viewPager.currentItem = 1
                    } else {
                        val uri1 = GlobalApplication.pdfUri
                        // Only a non-empty app-wide URI overwrites the stored PDF path; otherwise
                        // the earlier value stays.
                        if (!uri1.isNullOrEmpty()) {
                            OnBoardingData.pdfPath = uri1
                        }
                        // Append the next onboarding page before moving to it
                        val adapter = activity.adapter
                        val page = activity.createDet()
                        val fragments = adapter.fragments
                        fragments.add(page)
                        // With one existing fragment, the new page lands at index 1, the item
                        // selected next.
                        adapter.notifyItemInserted(fragments.size - 1)
                        activity.binding.viewPager.currentItem = 1
                    }
                }
            }

            else -> {
                startActivitySafely(
                    fragment,
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/terms/en/"))
                )
            }
        }
    }

    companion object {
        // Logs the call and skips a null intent before starting the activity
        @JvmStatic
        fun startActivitySafely(fragment: Fragment, intent: Intent?) {
            // Logged before the null check, so null intents are logged too.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
