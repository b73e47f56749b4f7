/*
 * The Image tab screen, with its buttons, edit shortcuts and Google sign-in. onViewCreated builds
 * a Google sign-in client that asks for an ID token and the email, attaches an
 * ImageFragmentClickListener to each button by index, and loads the same edit shortcuts file as
 * the explore screen. The sign-in result comes back through onActivityResult and is exchanged for
 * a Firebase credential, and AuthCompleteListener receives the outcome. onLoginSuccess logs, then
 * refreshes the label from FirebaseAuth.
 */
package com.norrania.gemmy.ui.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dispatch.ActionDispatcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.EditShortcutsAdapter
import com.norrania.gemmy.data.EditShortcuts

/** The Image tab: new image chat, edit shortcuts, explore, history, credits and sign-in. */
class ImageFragment : Fragment() {

    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Distinct from the home screen's 9001, so each fragment picks out only its own sign-in
     * result.
     */
    val googleSignInRequestCode = 9002

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The ID token is needed to build the Firebase credential; default_web_client_id names the
        // server client that the token is issued for.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), options)
        // Each button's index is the action passed to its listener: imageTopUp is 0 and
        // imageNewChat is 5, so reordering changes what every button does.
        val buttons = intArrayOf(R.id.imageTopUp, R.id.imageSignIn, R.id.imageHistory, R.id.imageExplore, R.id.imageUpgrade, R.id.imageNewChat)
        buttons.forEachIndexed { action, id -> view.findViewById<View>(id).setOnClickListener(ImageFragmentClickListener(this, action)) }
        val shortcuts = view.findViewById<RecyclerView>(R.id.imageShortcuts)
        shortcuts.layoutManager = GridLayoutManager(requireContext(), 2)
        shortcuts.adapter = EditShortcutsAdapter { ActionDispatcher(this, 13).invoke(it) }.apply {
            submitList(resources.openRawResource(R.raw.edit_shortcuts).reader().use { Gson().fromJson(it, Array<EditShortcuts>::class.java) }.toList())
        }
        refreshSignIn()
    }

    private fun refreshSignIn() {
        // The user is read straight from FirebaseAuth, not from a cached field.
        val user = FirebaseAuth.getInstance().currentUser
        // view?. turns this into a no-op once the view is gone.
        view?.findViewById<TextView>(R.id.imageSignIn)?.text =
            if (user != null && !user.isAnonymous) user.email else getString(R.string.image_sign_in)
    }

    fun onLoginSuccess(tag: String) {
        Log.d("Login", "$tag: success")
        refreshSignIn()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != googleSignInRequestCode) return
        // A non-OK result passes null, so the task fails and the method returns before touching
        // the preferences.
        val task = GoogleSignIn.getSignedInAccountFromIntent(if (resultCode == Activity.RESULT_OK) data else null)
        if (!task.isSuccessful) return
        // Uses the same "subs" store and user_email key as the home screen, and saves the email
        // before Firebase answers.
        requireContext().getSharedPreferences("subs", 0).edit().putString("user_email", task.result.email).apply()
        val credential = GoogleAuthProvider.getCredential(task.result.idToken, null)
        // The cast only changes the static type so the listener fits; generics are erased, so
        // nothing is converted at run time.
        @Suppress("UNCHECKED_CAST")
        (FirebaseAuth.getInstance().signInWithCredential(credential) as Task<Any>).addOnCompleteListener(AuthCompleteListener(this, 0))
    }
}
