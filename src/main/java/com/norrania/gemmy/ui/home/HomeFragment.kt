/*
 * The home screen: it routes shortcut taps to a shared click handler, runs consent and banner ads
 * for non-premium users, and handles Google sign-in, which it exchanges for Firebase.
 * onViewCreated binds the views and handlers; premium users then skip the consent flow, and
 * everyone else starts it, with a dismissal handler built from this fragment. The result launchers
 * are property initializers, so they are registered before the fragment is created, as
 * registerForActivityResult requires. currentUser is a cached snapshot that refreshLoginState
 * reads.
 */
package com.norrania.gemmy.ui.home

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.aps.ads.model.ApsAdNetwork
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import app.remote.TaggedDispatcher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.services.PurchaseStatus
import com.norrania.gemmy.ui.camera.CustomCameraFragment
import java.util.concurrent.atomic.AtomicBoolean

class HomeFragment : Fragment() {

    /**
     * Opened from the "subs" store in onViewCreated; because it is lateinit, any read before then
     * throws.
     */
    lateinit var preferences: SharedPreferences
    lateinit var maxAdView: MaxAdView
    lateinit var buttonUpgrade: View
    lateinit var mailIcon: View
    lateinit var consentInformation: ConsentInformation
    val mobileAdsInitialized = AtomicBoolean(false)
    /**
     * Set from FirebaseAuth in onViewCreated and again after a successful credential sign-in;
     * refreshLoginState reads this field, not FirebaseAuth.
     */
    var currentUser: FirebaseUser? = null
    /**
     * onActivityResult compares against this code to pick out the Google sign-in result.
     */
    val signInRequestCode = 9001
    private lateinit var homeInput: EditText
    private lateinit var loginButton: TextView

    /** A picked document opens the chat with it attached. */
    val documentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            // A cancelled picker, or a result with no URI, leaves the screen as it is.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                val args = Bundle()
                // The URI goes into the navigation arguments as a string, tagged with the type
                // "document".
                args.putString("attachmentUri", uri.toString())
                args.putString("attachmentType", "document")
                safeNavigate(getNavController(), R.id.homeToChat, args, null)
            }
        }

    /**
     * Granting permission opens the camera at once; denying it shows a toast.
     */
    val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                openCamera()
            } else {
                Toast.makeText(requireContext(), R.string.home_camera_permission, Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        preferences = requireActivity().getSharedPreferences("subs", 0)
        currentUser = FirebaseAuth.getInstance().currentUser
        maxAdView = view.findViewById(R.id.maxAdView)
        buttonUpgrade = view.findViewById(R.id.buttonUpgrade)
        mailIcon = view.findViewById(R.id.mailIcon)
        homeInput = view.findViewById(R.id.homeInput)
        loginButton = view.findViewById(R.id.loginButton)

        // Order matters here. Each id's index becomes the kind passed to HomeClickHandler:
        // homeSend is 0 and snapSolveShortcut is 13, so inserting an id shifts every kind after
        // it.
        val handlers = intArrayOf(
            R.id.homeSend, R.id.mailIcon, R.id.talkLiveButton, R.id.createImageShortcut, R.id.explorePromptsShortcut,
            R.id.exploreImagesShortcut, R.id.historyShortcut, R.id.newChatShortcut, R.id.seeAllShortcut,
            R.id.buttonUpgrade, R.id.loginButton, R.id.cameraShortcut, R.id.uploadDocShortcut, R.id.snapSolveShortcut
        )
        handlers.forEachIndexed { kind, id -> view.findViewById<View>(id).setOnClickListener(HomeClickHandler(this, kind)) }
        for (promptId in intArrayOf(R.id.homePrompt1, R.id.homePrompt2, R.id.homePrompt3)) {
            val prompt = view.findViewById<TextView>(promptId)
            prompt.setOnClickListener {
                // The chip's text is copied into the input first, so handleClick sends it exactly
                // as if it had been typed.
                homeInput.setText(prompt.text)
                handleClick()
            }
        }
        // This runs after loginButton is bound, because it writes to that view.
        refreshLoginState()

        // The history hint fades out after a while.
        val historyHint = view.findViewById<LinearLayout>(R.id.historyHint)
        // Posted on the hint view, so it runs on the main thread 4 seconds later.
        historyHint.postDelayed(HomeVisibilityRunnable(historyHint, 0), 4000L)

        // Premium users skip the consent request.
        if (PurchaseStatus.isPremium(requireContext())) {
            HomeVisibilityRunnable(this, 2).run()
        } else {
            requestConsent()
        }
    }

    /** Sends what was typed (or a picked prompt) to a new chat. */
    fun handleClick() {
        val args = Bundle()
        // The input is trimmed, so whitespace-only input adds no prompt and the chat opens without
        // one.
        val text = homeInput.text.toString().trim()
        if (text.isNotEmpty()) args.putString("prompt", text)
        // The box is cleared before navigating, so it is empty when the user comes back.
        homeInput.setText("")
        safeNavigate(getNavController(), R.id.homeToChat, args, null)
    }

    fun getNavController(): NavController = NavHostFragment.findNavController(this)

    fun safeNavigate(navController: NavController, destinationId: Int, args: Bundle?, navOptions: NavOptions?) {
        RemoteConfigLoader.navigateTo(navController, destinationId, args, navOptions)
    }

    /** A photo to solve: the app's camera, whose shot opens a chat with it. */
    fun openCamera() {
        CustomCameraFragment().show(parentFragmentManager, "CustomCameraFragmentTag")
    }

    fun refreshLoginState() {
        val user = currentUser
        // An anonymous or absent user shows the log-in label; otherwise the label is the account's
        // email, which Firebase may return as null.
        loginButton.text = if (user != null && !user.isAnonymous) user.email else getString(R.string.home_log_in)
    }

    private fun requestConsent() {
        // This is the field's only assignment, so it is set only on the non-premium path.
        consentInformation = UserMessagingPlatform.getConsentInformation(requireContext())
        // When the update succeeds, the form is loaded and shown only if it is required; when it
        // fails, the error is logged and nothing else happens.
        consentInformation.requestConsentInfoUpdate(
            requireActivity(),
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(requireActivity(), ConsentDismissHandler(this)) },
            { error -> Log.w("CMP", "Consent update failed: ${error.errorCode}: ${error.message}") }
        )
    }

    /** Shows the banner to users who see ads (not paid, after the first launches). */
    fun loadAds() {
        // Premium users, and the first two launches, get no banner: a launchCount of 2 returns
        // here, and 3 goes on to load.
        if (PurchaseStatus.isPremium(requireContext()) || RemoteConfigLoader.launchCount <= 2) {
            HomeVisibilityRunnable(this, 2).run()
            return
        }
        // The ad view is made visible before the load starts.
        maxAdView.visibility = View.VISIBLE
        if (!RemoteConfigLoader.apsAdsEnabled) {
            maxAdView.loadAd()
            return
        }
        // As in the chat, the Amazon bid comes first; its answer loads the banner (TaggedDispatcher's home branch).
        val size = MaxAdFormat.BANNER.size
        // The bid is requested at the MAX banner's own width and height, so it matches the slot.
        val adRequest = DTBAdRequest(requireActivity(), DTBAdNetworkInfo(ApsAdNetwork.MAX))
        adRequest.setSizes(DTBAdSize(size.width, size.height, "YOUR_APS_BANNER_SLOT_ID"))
        adRequest.loadAd(TaggedDispatcher(this, 0))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != signInRequestCode) return
        // A finished Google sign-in signs in to Firebase with its token.
        val task = GoogleSignIn.getSignedInAccountFromIntent(if (resultCode == Activity.RESULT_OK) data else null)
        if (task.isSuccessful) {
            signInToFirebase(task.result)
        } else {
            Log.w("Login", "Google sign in failed: ${(task.exception as? ApiException)?.statusCode}")
        }
    }

    private fun signInToFirebase(account: GoogleSignInAccount) {
        // The email is saved before Firebase answers, so it is stored even if the credential
        // sign-in fails.
        requireContext().getSharedPreferences("subs", 0).edit().putString("user_email", account.email).apply()
        // Only the ID token is used; the second argument, the access token, is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful && isAdded) {
                // This runs only after a successful sign-in while the fragment is still added; it
                // re-reads the user that FirebaseAuth now holds.
                currentUser = FirebaseAuth.getInstance().currentUser
                refreshLoginState()
            }
        }
    }
}
