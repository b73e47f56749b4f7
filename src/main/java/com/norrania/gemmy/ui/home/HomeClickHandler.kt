/*
 * Serves as the click listener for the home screen, with the constructor's kind choosing the
 * action for each view. Most kinds navigate through HomeFragment.safeNavigate, and some first
 * remove the home destination from the back stack. Kind 9 picks a credit screen from the paywall
 * variant and kind 10 signs in or out. Kinds 11 and 12 open the camera dialog or the document
 * picker. Any other kind opens the camera, subject to credits, purchase and camera permission. The
 * handler keeps no state of its own; it reads and writes the fragment's fields and preferences.
 */
package com.norrania.gemmy.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.data.CreditManager
import com.norrania.gemmy.services.PurchaseStatus
import com.norrania.gemmy.ui.camera.CustomCameraFragment

class HomeClickHandler(private val fragment: HomeFragment, val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.handleClick()
            1 -> fragment.safeNavigate(fragment.getNavController(), R.id.homeToSupportChat, null, null)
            2 -> {
                val args = Bundle()
                args.putBoolean("liveTalk", true)
                val controller = fragment.getNavController()
                // setPopUpTo with inclusive true and saveState false removes the home destination
                // itself, so back from the live talk chat does not return to home.
                val optionsBuilder = NavOptions.Builder().setPopUpTo(R.id.navigation_home, true, false)
                fragment.safeNavigate(controller, R.id.homeToChat, args, optionsBuilder.build())
            }
            3 -> {
                val args = Bundle()
                args.putBoolean("Home", true)
                val controller = fragment.getNavController()
                val optionsBuilder = NavOptions.Builder().setPopUpTo(R.id.navigation_home, true, false)
                fragment.safeNavigate(controller, R.id.homeToImageChat, args, optionsBuilder.build())
            }
            4 -> fragment.safeNavigate(fragment.getNavController(), R.id.homeToExplore, null, null)
            5 -> fragment.safeNavigate(fragment.getNavController(), R.id.action_navigation_home_to_ExploreImageFragment, null, null)
            6 -> fragment.safeNavigate(fragment.getNavController(), R.id.homeToHistory, null, null)
            7 -> fragment.safeNavigate(fragment.getNavController(), R.id.navigation_chat, null, null)
            8 -> {
                val controller = fragment.getNavController()
                val optionsBuilder = NavOptions.Builder().setPopUpTo(R.id.navigation_home, true, false)
                fragment.safeNavigate(controller, R.id.homeToExplore, null, optionsBuilder.build())
            }
            9 -> {
                val currentPlanID = RemoteConfigLoader.getPaywallVariant(fragment.requireActivity())
                // "p2", "p3" and "p5" map to their own credit screens, while "p1" and any
                // unrecognised variant keep creditFrag1.
                var creditFragment = R.id.creditFrag1

                when (currentPlanID) {
                    "p5" -> creditFragment = R.id.creditFrag5
                    "p2" -> creditFragment = R.id.creditFrag2
                    "p3" -> creditFragment = R.id.creditFrag3
                    "p1" -> {}
                }
                fragment.safeNavigate(fragment.getNavController(), creditFragment, null, null)
            }
            10 -> {
                val currentUser = fragment.currentUser
                if (currentUser != null && !currentUser.isAnonymous) {
                    PurchaseStatus.clear(fragment.requireContext())
                    com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
                    val gsoCfg = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                    GoogleSignIn.getClient(fragment.requireContext(), gsoCfg).signOut()
                        .addOnCompleteListener(HomeCompleteListener(fragment, 0))
                    // currentUser is cleared right away, before the Google sign-out started above
                    // completes and reaches HomeCompleteListener.
                    fragment.currentUser = null
                } else {
                    RemoteConfigLoader.signInLaunched = true
                    val b = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    // Both an ID token for the web client ID and the email are requested. The
                    // sign-in result returns to the fragment's activity-result handling under
                    // signInRequestCode.
                    b.requestIdToken(fragment.getString(R.string.default_web_client_id))
                    b.requestEmail()
                    val gso = b.build()
                    val client = GoogleSignIn.getClient(fragment.requireContext(), gso)
                    fragment.startActivityForResult(client.signInIntent, fragment.signInRequestCode, null)
                }
            }
            11 -> {
                val cameraFragment = CustomCameraFragment()
                // The camera UI is shown as a dialog on the parent fragment manager under a fixed
                // tag, not as a navigation destination.
                cameraFragment.show(fragment.parentFragmentManager, "CustomCameraFragmentTag")
            }
            12 -> {
                val supportedMimeTypes = arrayOf(
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "text/plain"
                )

                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, supportedMimeTypes)
                fragment.documentLauncher.launch(intent)
                RemoteConfigLoader.documentLauncherDisplayed = true
                // commit() writes the flag synchronously, unlike the apply() used in the camera
                // branch below.
                fragment.preferences.edit().putBoolean("documentLauncherDisplayed", true).commit()
            }
            else -> {
                val requestPermissionLauncher = fragment.cameraPermissionLauncher
                val creditManager = CreditManager(fragment.requireContext())
                val totalCredits = creditManager.getCurrentCredits()

                // Any non-zero credit count, negative included, opens the camera or first asks for
                // camera permission. With 0 credits, a purchase flag in preferences allows the
                // same path.
                if (totalCredits != 0) {
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                    } else {
                        fragment.openCamera()
                    }
                } else {
                    val isBought = fragment.preferences.getBoolean("isBought", false)
                    if (isBought ||
                        fragment.preferences.getBoolean("isBoughtFromWeb", false)) {
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                        } else {
                            fragment.openCamera()
                        }
                    } else {
                        // With no credits and no purchase, the pending action "OPEN_CAMERA" is
                        // stored before the user is sent to the first credit screen through
                        // RemoteConfigLoader.navigateTo rather than safeNavigate.
                        val editor = fragment.preferences.edit()
                        editor.putString("action", "OPEN_CAMERA")
                        editor.apply()
                        RemoteConfigLoader.navigateTo(NavHostFragment.Companion.findNavController(fragment), R.id.creditFrag1, null)
                    }
                }
            }
        }
    }
}
