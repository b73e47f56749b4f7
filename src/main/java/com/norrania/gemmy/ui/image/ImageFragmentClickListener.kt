/*
 * Routes a click to one of six outcomes, picked by the action code given at construction: a credit
 * top-up sheet, the Google sign-in intent, or navigation from the image screen to one of four
 * destinations.
 */
package com.norrania.gemmy.ui.image

import android.view.View
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet

class ImageFragmentClickListener(
    private val fragment: ImageFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> CreditTopUpBottomSheet().show(fragment.parentFragmentManager, "CreditTopUpBottomSheet")
            1 -> fragment.startActivityForResult(fragment.googleSignInClient.signInIntent, fragment.googleSignInRequestCode, null)
            // The controller is looked up from the fragment's view, so this action needs the view
            // to exist or requireView throws.
            2 -> RemoteConfigLoader.navigateTo(Navigation.findNavController(fragment.requireView()), R.id.imageToHistory, null, null)
            3 -> RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(fragment), R.id.action_navigation_image_to_ExploreImageFragment, null)
            4 -> RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(fragment), R.id.action_navigation_image_to_navigation_credit1, null)
            else -> {
                // Opens an empty image chat with no prompt, an empty URI array and chatId -1.
                val directions = NavImageChat(initialPrompt = null, imageUris = emptyArray(), chatId = -1L)
                RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(fragment), directions.actionId, directions.arguments)
            }
        }
    }
}
