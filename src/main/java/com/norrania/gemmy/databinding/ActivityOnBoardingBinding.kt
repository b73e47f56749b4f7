/*
 * A hand-built view binding: inflate loads activity_on_boarding and looks up its ViewPager2 once,
 * so screens use binding.viewPager.
 */
package com.norrania.gemmy.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.norrania.gemmy.R

/** The views of activity_on_boarding. */
class ActivityOnBoardingBinding private constructor(private val rootView: View, val viewPager: ViewPager2) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOnBoardingBinding {
            // Inflated with no parent and left unattached; the caller attaches the root, e.g.
            // through setContentView.
            val root = inflater.inflate(R.layout.activity_on_boarding, null, false)
            // If the layout lacks that id, findViewById returns null and this call fails.
            return ActivityOnBoardingBinding(root, root.findViewById(R.id.viewPager))
        }
    }
}
