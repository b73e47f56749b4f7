/*
 * Handles a click on a row of the More screen by switching on an integer action code fixed at
 * construction, so one listener class serves every row. Most codes either navigate inside the app
 * through RemoteConfigLoader.navigateTo with the fragment's NavController, or start an external
 * activity with a view, send or chooser intent. Some branches read or write state held on the
 * fragment: its preferences, its shortcuts switch and, for the purchase query, the billing client
 * on MainActivity. Any code that matches no branch, negative ones included, falls through to the
 * store-rating branch.
 */
package com.norrania.gemmy.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.ui.credits.CreditTopUpBottomSheet
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The fragment is kept for the listener's lifetime and each click resolves context from it again,
 * so branches using requireContext or requireActivity throw if the click arrives after the
 * fragment is detached.
 */
class MoreClickListener(
    val fragment: MoreFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 // ── Switch enforced theme and restart the app ──
            -> {
                // The enforced theme is flipped against the current remote-config mode: when not
                // dark, dark is forced and light cleared, otherwise the reverse; commit writes
                // each flag synchronously so both are stored before the process ends below.
                if (!RemoteConfigLoader.isDarkMode()) {
                    fragment.preferences.edit().putBoolean("isDarkModeEnforced", true).commit()
                    fragment.preferences.edit().putBoolean("isLightModeEnforced", false).commit()
                    // The app's own launcher intent is looked up through the application context;
                    // when none exists only an error is logged and the process keeps running with
                    // the new flags stored.
                    val context = fragment.requireContext().applicationContext
                    val restartIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (restartIntent != null) {
                        // CLEAR_TOP with NEW_TASK asks for a fresh launcher activity, then exit(0)
                        // ends the current process so the app comes back up reading the flags just
                        // written.
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        fragment.startActivity(restartIntent)
                        Runtime.getRuntime().exit(0)
                    } else {
                        Log.e("Restart", "Launch intent is null")
                    }
                } else {
                    fragment.preferences.edit().putBoolean("isLightModeEnforced", true).commit()
                    fragment.preferences.edit().putBoolean("isDarkModeEnforced", false).commit()
                    val context = fragment.requireContext().applicationContext
                    val restartIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (restartIntent != null) {
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        fragment.startActivity(restartIntent)
                        Runtime.getRuntime().exit(0)
                    } else {
                        Log.e("Restart", "Launch intent is null")
                    }
                }
            }
            // Navigation passes the fragment's own NavController and a null arguments bundle.
            1 // ── Voice & Speech ──
            -> RemoteConfigLoader.navigateTo(
                NavHostFragment.findNavController(fragment),
                R.id.action_more_to_voice_settings,
                null
            )
            2 // ── Personalization ──
            -> RemoteConfigLoader.navigateTo(
                NavHostFragment.findNavController(fragment),
                R.id.action_more_to_personalization,
                null
            )
            3 // ── About ──
            -> {
                // The page opens in whichever app handles ACTION_VIEW for the link; no resolve
                // check is made before starting.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/app/"))
                fragment.startActivity(intent)
            }
            4 // ── Terms ──
            -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms/en/"))
                fragment.startActivity(intent)
            }
            5 // ── Privacy ──
            -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy_policy/en"))
                fragment.startActivity(intent)
            }
            6 // ── Share app ──
            -> {
                val context = fragment.requireContext()
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                // The share text comes from a string resource, and createChooser shows the picker
                // even when the user has a default app for text/plain.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_message))
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)))
            }
            7 // ── Manage Subscription ──
            -> {
                val context = fragment.requireContext()
                val urlString = "https://play.google.com/store/account/subscriptions?package=com.norrania.gemmy"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                // NEW_TASK is added because this intent is started from a plain Context rather
                // than through the fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            8 // ── Query subscription purchases ──
            -> {
                // The query runs only when the fragment is attached and hosted by MainActivity;
                // otherwise the click does nothing, and the result arrives asynchronously in
                // PurchaseQueryCallback with the fragment and the value 2.
                if (fragment.context != null) {
                    val mainActivity = fragment.activity as? MainActivity
                    if (mainActivity != null) {
                        val paramsBuilder = QueryPurchasesParams.newBuilder()
                        // "subs" is the billing library's product type for subscriptions, so only
                        // subscription purchases are returned.
                        paramsBuilder.setProductType("subs")
                        val params = paramsBuilder.build()
                        mainActivity.billingClient.queryPurchasesAsync(
                            params,
                            PurchaseQueryCallback(fragment, 2)
                        )
                    }
                }
            }
            9 // ── Website ──
            -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example"))
                fragment.startActivity(intent)
            }
            10 // ── Credits ──
            -> RemoteConfigLoader.navigateTo(
                NavHostFragment.findNavController(fragment),
                R.id.creditFrag2,
                null
            )
            11 // ── Paywall variant ──
            -> {
                // The remote-config paywall variant picks the destination: "p5" goes to
                // creditFrag5, "p2" to creditFrag2, and any other string falls back to
                // creditFrag1.
                val variant = RemoteConfigLoader.getPaywallVariant(fragment.requireActivity())
                Log.d("MoreFragment", "Selected paywall: $variant")
                val destId = when (variant) {
                    "p3" -> R.id.creditFrag3
                    "p5" -> R.id.creditFrag5
                    "p2" -> R.id.creditFrag2
                    else -> R.id.creditFrag1
                }
                RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(fragment), destId, null)
            }
            12 // ── Facebook ──
            -> {
                val context = fragment.requireContext()
                // getPackageInfo only tests whether the social app is installed; it throws when
                // the package is absent and the catch switches to the web profile URL, otherwise a
                // deep-link intent is used.
                val facebookIntent = try {
                    context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleapp"))
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"))
                }
                // With no activity able to handle the chosen intent, a short toast is shown
                // instead of starting anything.
                if (facebookIntent.resolveActivity(context.packageManager) != null) {
                    fragment.startActivity(facebookIntent)
                } else {
                    Toast.makeText(context, "No app can handle this action", Toast.LENGTH_SHORT).show()
                }
            }
            13 // ── Instagram ──
            -> {
                val context = fragment.requireContext()
                val instagramIntent = try {
                    context.packageManager.getPackageInfo("com.instagram.android", 0)
                    // Setting the package pins the profile link to the installed app so it opens
                    // there rather than in a browser.
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/exampleapp"))
                        .apply { setPackage("com.instagram.android") }
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/"))
                }
                fragment.startActivity(instagramIntent)
            }
            14 // ── Twitter ──
            -> {
                val context = fragment.requireContext()
                val twitterIntent = try {
                    context.packageManager.getPackageInfo("com.twitter.android", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"))
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"))
                }
                fragment.startActivity(twitterIntent)
            }
            15 // ── YouTube ──
            -> {
                val context = fragment.requireContext()
                val youtubeIntent = try {
                    context.packageManager.getPackageInfo("com.google.android.youtube", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://channel/EXAMPLE_CHANNEL"))
                        .apply { setPackage("com.google.android.youtube") }
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCEXAMPLE_CHANNEL"))
                }
                fragment.startActivity(youtubeIntent)
            }
            16 -> fragment.openAppByPackage("hdesign.theclock")
            17 -> fragment.openAppByPackage("com.norrania.serenemusic")
            18 // ── Top-up Credits ──
            -> {
                // A new bottom sheet instance is created on each click and shown on the parent
                // fragment manager under a fixed tag.
                val bottomSheet = CreditTopUpBottomSheet()
                bottomSheet.show(fragment.parentFragmentManager, "CreditTopUpBottomSheet")
            }
            19 // ── Credits info ──
            -> {
                // A detached fragment has no context, so the click returns early without building
                // the dialog.
                val context = fragment.context ?: return
                // Theme id 0 makes the builder resolve the default alert dialog theme from the
                // context.
                val builder = AlertDialog.Builder(context, 0)
                    .setTitle(fragment.getString(R.string.credits_info_title))
                val dailyTitle = fragment.getString(R.string.credits_info_daily_title)
                val dailyDesc = fragment.getString(R.string.credits_info_daily_desc)
                val usageTitle = fragment.getString(R.string.credits_info_usage_title)
                val usageDesc = fragment.getString(R.string.credits_info_usage_desc)
                val topupTitle = fragment.getString(R.string.credits_info_topup_title)
                val topupDesc = fragment.getString(R.string.credits_info_topup_desc)
                // The message is three title and description pairs, the pairs separated by a blank
                // line and no newline after the last description.
                val builderText = SpannableStringBuilder()
                builderText.append("$dailyTitle\n")
                builderText.append("$dailyDesc\n\n")
                builderText.append("$usageTitle\n")
                builderText.append("$usageDesc\n\n")
                builderText.append("$topupTitle\n")
                builderText.append(topupDesc)
                builder.setMessage(builderText)
                builder.setPositiveButton(fragment.getString(R.string.got_it), DialogClickListener(0))
                builder.show()
            }
            20 -> {
                try {
                    // Unlike action 11, this branch navigates only when the fragment is added, and
                    // any failure is logged instead of crashing the click.
                    val variant = RemoteConfigLoader.getPaywallVariant(fragment.requireActivity())
                    val destId = when (variant) {
                        "p3" -> R.id.creditFrag3
                        "p5" -> R.id.creditFrag5
                        "p2" -> R.id.creditFrag2
                        else -> R.id.creditFrag1
                    }
                    // The bundle carries maxOnly set to true to the destination chosen by the same
                    // variant mapping as action 11.
                    if (fragment.isAdded) {
                        val bundle = android.os.Bundle()
                        bundle.putBoolean("maxOnly", true)
                        RemoteConfigLoader.navigateTo(NavHostFragment.findNavController(fragment), destId, bundle)
                    }
                } catch (e: Exception) {
                    Log.e("MoreFragment", "Error navigating to Max paywall", e)
                }
            }
            21 // ── Toggle shortcuts bar visibility ──
            -> {
                // The shared flag on RemoteConfigLoader takes the switch state at once, while
                // apply writes the preference asynchronously.
                RemoteConfigLoader.displayShortcutsBar = fragment.switchShortcuts.isChecked
                fragment.preferences.edit().putBoolean("DisplayShortcutsBar", RemoteConfigLoader.displayShortcutsBar).apply()
            }
            22 -> fragment.openAppByPackage("com.norrania.studi")
            23 -> fragment.openAppByPackage("com.norrania.fuse")
            24 -> fragment.openAppByPackage("com.norrania.spark")
            25 -> fragment.openAppByPackage("com.norrania.deepsearch")
            26 -> {
                // The mail body starts with two blank lines for the user's own text, followed by
                // the Android release, a literal app version and the current locale, joined with
                // CRLF line endings.
                val androidVersion = Build.VERSION.RELEASE
                val appVersion = "4.5.2"
                val locale = fragment.resources.configuration.locale
                val supportEmail = "support@vendor.example"
                val supportSubject = "Request Help for Gemmy"
                val dontTouchBelow = "\r\n\r\nAndroid Version: $androidVersion\r\nApp Version: $appVersion\r\nLanguage: $locale\r\n\r\n"

                // The mailto selector limits the chooser to email apps, while the ACTION_SEND
                // intent still carries the recipient, subject and body extras.
                val selectorIntent = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:") }
                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
                    putExtra(Intent.EXTRA_SUBJECT, supportSubject)
                    putExtra(Intent.EXTRA_TEXT, dontTouchBelow)
                    selector = selectorIntent
                }
                fragment.startActivity(Intent.createChooser(emailIntent, "Send email..."))
            }
            else // ── Rate ──
            -> {
                val context = fragment.context
                val uri = Uri.parse("market://details?id=com.norrania.gemmy")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // The store app's scheme is tried first; resolveActivity returns null when no app
                // handles it, and a null context also yields null, in either case the web store
                // page opens instead.
                val start = context?.packageManager?.resolveActivity(goToMarket, 0)
                if (start != null) {
                    fragment.startActivity(goToMarket)
                } else {
                    fragment.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.norrania.gemmy")
                        )
                    )
                }
            }
        }
    }
}
