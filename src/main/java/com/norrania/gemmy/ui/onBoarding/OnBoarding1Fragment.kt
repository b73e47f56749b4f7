/*
 * Inflates the first onboarding page and routes its two buttons to OnBoardingClickListener with
 * modes 0 and 1; that listener decides what each tap does.
 */
package com.norrania.gemmy.ui.onBoarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.onboarding.OnBoardingClickListener
import com.norrania.gemmy.R

/** The welcome page: continue goes on to the paywall; the terms open in a viewer. */
class OnBoarding1Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_on_boarding1, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both listeners get this fragment, so they can reach its activity and navigation.
        view.findViewById<View>(R.id.onboardingContinue).setOnClickListener(OnBoardingClickListener(this, 0))
        view.findViewById<View>(R.id.onboardingTerms).setOnClickListener(OnBoardingClickListener(this, 1))
    }
}
