/*
 * Hosts the onboarding pages in a ViewPager2 whose adapter starts with only the welcome page.
 * createDet picks the paywall fragment class from the remote paywall variant: "p2", "p3" and "p5"
 * map to their fragments, and anything else gets CreditFragment1. Swiping is turned off, so pages
 * change only through code.
 */
package com.norrania.gemmy.ui.onBoarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.databinding.ActivityOnBoardingBinding
import com.norrania.gemmy.ui.subscription.CreditFragment1
import com.norrania.gemmy.ui.subscription.CreditFragment2
import com.norrania.gemmy.ui.subscription.CreditFragment3
import com.norrania.gemmy.ui.subscription.CreditFragment5

/** First launch: the welcome page, then the paywall; closing the paywall starts the app. */
class OnBoardingActivity : AppCompatActivity() {

    lateinit var binding: ActivityOnBoardingBinding
    lateinit var adapter: OnBoardingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adapter = OnBoardingAdapter(this)
        adapter.fragments.add(OnBoarding1Fragment())
        // Set before the adapter is attached, so the user can never page by swiping.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = adapter
    }

    /** The page after the welcome page: the paywall of this run's variant. */
    fun createDet(): Fragment = when (RemoteConfigLoader.getPaywallVariant(this)) {
        "p2" -> CreditFragment2()
        "p3" -> CreditFragment3()
        "p5" -> CreditFragment5()
        else -> CreditFragment1()
    }

    class OnBoardingAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        /**
         * The adapter hands back these stored instances by position, so the list order is the page
         * order and its size is the page count.
         */
        val fragments = ArrayList<Fragment>()

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]
    }
}
