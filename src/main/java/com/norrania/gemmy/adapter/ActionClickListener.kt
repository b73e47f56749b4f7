/*
 * Routes clicks from many adapters and screens through one View.OnClickListener. Each creator
 * passes a target, an argument and an action number, and onClick casts the pair to the types that
 * branch needs before acting. The branches cover list selection and removal, prompt and photo
 * picks, attachment clearing, clipboard paste, private-mode toggling, report and history dialogs,
 * sign-out, backup and tone settings, and voice choice. The companion builds the e-mail chooser
 * that branch 13 starts. Only branch 18 and the else branch use the clicked view v.
 */
package com.norrania.gemmy.adapter

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.inmobi.media.Bj
import com.inmobi.media.ads.network.inmobiJson.model.Image
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.api.tts.VoiceOption
import com.norrania.gemmy.data.ChatModel
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.data.PromptBoxe
import com.norrania.gemmy.services.BackupWorkScheduler
import com.norrania.gemmy.services.DriveBackupService
import com.norrania.gemmy.services.PurchaseStatus
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.chat.ImageReportDialog
import com.norrania.gemmy.ui.explore.ExploreFragment
import com.norrania.gemmy.ui.history.HistoryChatFragment
import com.norrania.gemmy.ui.image.ImageChatFragment
import com.norrania.gemmy.ui.more.MoreFragment
import com.norrania.gemmy.ui.more.PersonalizationFragment
import com.norrania.gemmy.ui.more.SignOutListener
import com.norrania.gemmy.ui.more.VoiceSettingsFragment
import com.norrania.gemmy.utility.PersonalizationPreferences
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.b_2
import dialogs.ChatHistoryDialog
import app.latex.TableRow

/**
 * One listener class serves many click sites; actionType selects the branch in onClick, and target
 * and argument are cast to the types that branch expects, so a mismatched pair throws
 * ClassCastException on click.
 */
class ActionClickListener(
    val target    : Any?,
    val argument  : Any?,
    val actionType: Int
) : View.OnClickListener {

    // ── convenience constructors that fix the action type ─────────────
    constructor(cardView: CardView?, fragment: ChatFragment, layout: ConstraintLayout?) :
        this(cardView, fragment, 10)

    /**
     * The PromptBoxe is kept as argument and ignoredType is ignored; action 3 only needs the
     * adapter and the prompt.
     */
    constructor(prompt: PromptAdapter, promptBox: PromptBoxe, ignoredType: Int) :
        this(prompt as Any, promptBox as Any, 3)

    /**
     * The Messages value is dropped; action 6 stores only the adapter and the callback.
     */
    constructor(savedAdapter: SavedChatAdapter, message: Messages, clicked: ChatCallback) :
        this(savedAdapter, clicked, 6)

    /* ── click router ───────────────────────────────────────────── */
    override fun onClick(v: View) {
        // Any actionType not listed below, including negatives, falls into the else branch and is
        // treated as a Bj/Image pair.
        when (actionType) {
            // Single-choice selection for AspectRatioAdapter; for example, moving from row 2 to
            // row 5 redraws rows 2 and 5, then reports 5 to onItemSelected.
            0 -> {
                val adapter = target as AspectRatioAdapter
                val holder  = argument as AspectRatioAdapter.AspectRatioViewHolder
                val old     = adapter.selectedPosition
                // The old index is read first so both the previously selected row and the new one
                // get redrawn.
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(old)
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.onItemSelected(holder.adapterPosition)
            }
            1 -> {
                val holder  = target as CarouselAdapter.CarouselViewHolder
                val adapter = argument as CarouselAdapter
                // NO_POSITION is filtered out because the holder may be mid-removal or not yet
                // bound when the click arrives.
                holder.adapterPosition
                    .takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { adapter.onItemClick(it) }
            }
            // Flips the checked flag of the clicked row in the adapter's items list. The list is
            // indexed by adapter position, so it must stay as long as the list of shown rows.
            2 -> {
                val vh      = target as CheckItemsAdapter.CheckItemViewHolder
                val items   = (argument as CheckItemsAdapter).items
                val pos     = vh.adapterPosition
                val chip    = vh.checkBox
                if (pos == RecyclerView.NO_POSITION) return

                // The flag in items is the source of truth; the checkbox and its start drawable
                // are then synced to it.
                items[pos] = !items[pos]
                chip.isChecked = items[pos]
                // setVisible with restart false shows or hides the start drawable without
                // restarting its animation; a row without a start drawable is skipped.
                chip.compoundDrawablesRelative[0]?.setVisible(items[pos], false)

                Log.d("CheckItemsAdapter", "Item at position $pos toggled to: ${items[pos]}")
            }
            // Hands the prompt stored by the three-argument constructor to the adapter's listener.
            3 -> {
                val adapter = target as PromptAdapter
                val prompt  = argument as PromptBoxe
                adapter.listener.onPromptSelected(prompt)
            }
            // TableRow is read as a pair, and first and second reach the table callback in that
            // order.
            4 -> {
                val adapter = target as TableAdapter
                val pair    = argument as TableRow
                adapter.callback.onTableRowSelected(pair.first, pair.second)
            }
            // Passes the photo's Uri to the adapter's listener unchanged.
            5 -> {
                val adapter = target as RecentPhotosAdapter
                val uri     = argument as android.net.Uri
                adapter.listener.onPhotoClick(uri)
            }
            // Opens a report dialog for the saved chat's fragment, with a transcript of every
            // message and up to two image paths.
            6 -> {
                val saved      = target as SavedChatAdapter
                val clicked    = argument as ChatCallback
                // The fragment comes from the adapter's callback rather than from the clicked
                // item, so the transcript covers the whole chat.
                val parent     = saved.callback
                clicked.position
                val frag       = parent.fragment
                val msgs       = frag.messages
                // The last message is taken first; if it has no first image path, the last user
                // message is used so the report can still carry an image.
                var lastAiMsg  = msgs.lastOrNull()

                // Each message adds a localized label, a line break, then its text, for example
                // "<user label>:\n hello\n".
                val sb = StringBuilder()
                msgs.forEach {
                    val type = if (it.isSentByUser) frag.getString(R.string.user_message)
                    else frag.getString(R.string.gemini_response)
                    sb.append("$type:\n ${it.text}\n")
                }
                val chatText = sb.toString()
                // This also covers an empty list, where lastAiMsg is null and the fallback gives
                // null again.
                if (lastAiMsg?.imagePath1 == null) {
                    lastAiMsg = msgs.filter { it.isSentByUser }.lastOrNull()
                }
                // The dialog needs the host activity to be MainActivity, or the cast throws. Its
                // window background is made transparent so the dialog layout's own shape shows.
                ImageReportDialog(
                    frag.requireActivity() as MainActivity,
                    chatText,
                    lastAiMsg?.imagePath1,
                    lastAiMsg?.imagePath2, 1
                ).also { dlg ->
                    dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dlg.show()
                }
            }
            // Handles the TableRow pair the same way as branch 4, but sends it to
            // SavedChatAdapter's callback as onTableRowClick.
            7 -> {
                val adapter = target as SavedChatAdapter
                val pair    = argument as TableRow
                adapter.callback.onTableRowClick(pair.first, pair.second)
            }
            // Removes one staged image from ImageChatFragment's strip and may leave edit mode.
            8 -> {
                val vh = target as StagedImageViewHolder
                val staged = argument as StagedImagesAdapter

                // bindingAdapterPosition is checked against NO_POSITION so a click during removal
                // animation is ignored.
                val pos = vh.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return

                // Remove from the list immediately then notify UI
                val list = staged.images
                // Guards against a stale position beyond the current list size, which would make
                // removeAt throw.
                if (pos in list.indices) {
                    list.removeAt(pos)
                    staged.notifyItemRemoved(pos)
                    // Rows after the removed one shift down by one, so they are rebound; e.g.
                    // removing 1 from 4 items rebinds positions 1..2 (count 3-1=2).
                    staged.notifyItemRangeChanged(pos, list.size - pos)
                }

                // Fragment bookkeeping
                val fragment = staged.host.fragment as ImageChatFragment
                // Runs after the removal so the visibility reflects the shortened list.
                fragment.updateStagedVisibility()
                // Edit mode ends only when no staged image and no selected image remain.
                if (fragment.stagedImagesAdapter.images.size == 0 &&
                    fragment.selectedImageUri == null) {
                    fragment.editMode = false
                    // Called only after editMode is cleared.
                    fragment.setupModelSelector()
                }
            }
            // Follows the same selection pattern as branch 0, for SelectableImagesAdapter.
            9 -> {
                val adapter = target as SelectableImagesAdapter
                val holder = argument as SelectableImageViewHolder
                val old = adapter.selectedPosition
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(old)
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.onItemSelected(holder.adapterPosition)
            }
            // Clears the PDF attachment from ChatFragment. The constructor that takes a CardView
            // and a ChatFragment creates this branch, and it ignores its layout argument.
            10 -> {
                val attachmentCard = target as CardView?
                val frag = argument as ChatFragment
                // Clearing the attachment card restores the shortcuts row only when remote config
                // enables it.
                attachmentCard?.visibility = View.GONE
                if (RemoteConfigLoader.displayShortcutsBar) {
                    val view = frag.view?.findViewById<HorizontalScrollView>(R.id.scrollShortcuts)
                    view?.visibility = View.VISIBLE
                }
                // The three PDF fields are reset together, so none of them still describes the
                // removed file.
                frag.hasPdfAttached = false
                frag.pdfText        = ""
                frag.pdfName        = ""
                // Suggestion chips stay while images are still attached, since they may apply to
                // those.
                if (frag.selectedImageUris.isEmpty()) {
                    frag.hideFileSuggestionChips()
                }

            }
            // Pastes the first clipboard item's text into the field; a missing clip, a clip
            // without text or a null field leaves the field unchanged.
            11 -> {
                val fragment = target as ExploreFragment
                val editText = argument as EditText?

                val clipboard = fragment.requireActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val text = clipboard?.primaryClip?.getItemAt(0)?.text?.toString()
                if (text != null) editText?.setText(text)
            }
            // Toggles ImageChatFragment's private mode, swaps the eye icon and explains the new
            // mode in a short popup under the icon.
            12 -> {
                val fragment = target as ImageChatFragment
                val iconView = argument as ImageView

                // toggle
                fragment.isPrivate = !fragment.isPrivate

                //swap drawable
                iconView.setImageResource(
                    if (fragment.isPrivate) R.drawable.ic_visibility_off else R.drawable.ic_visibility
                )
                // Turning private mode on deletes the stored chat row; turning it off does not
                // restore it.
                if (fragment.isPrivate){
                    //1) Delete the saved chat row
                    fragment.dbHelper.deleteChat(fragment.chatId)

                }
                //2) Show a short popup describing the new mode
                val titleRes = if (fragment.isPrivate)
                    R.string.private_mode_on
                else
                    R.string.private_mode_off
                val msgRes = if (fragment.isPrivate)
                    R.string.private_mode_description
                else
                    R.string.private_mode_off_description

                val title = fragment.getString(titleRes)
                val message = fragment.getString(msgRes)
                val context = fragment.requireContext()
                // The message view is built in code: white 12sp text with the title on the first
                // line and the description on the second. The padding values are pixels, not dp.
                val tv = TextView(context).apply {
                    text = "$title\n$message"
                    setTextColor(Color.WHITE)
                    textSize = 12f
                    typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
                    setPadding(32, 20, 32, 20)
                    setBackgroundResource(R.drawable.rounded_dark_button)
                }

                // The popup is dismissed automatically after 3000 ms, or earlier by an outside
                // touch.
                val popup = PopupWindow(tv, android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT).apply {
                    isOutsideTouchable = true
                    elevation = 8f
                }

                // The offsets, in pixels, move the popup 40 to the left of the icon's bottom-left
                // corner and 8 below it.
                popup.showAsDropDown(iconView, -40, 8)
                // The delayed dismiss still runs if a touch already closed the popup; dismissing a
                // popup that is not showing has no effect.
                iconView.postDelayed({ popup.dismiss() }, 3000)
            }

            // Unlike branches 6 and 19, this branch labels lines with fixed English text and sends
            // the transcript to an e-mail app instead of a dialog.
            13 -> { // REPORT MANUALLY
                val messagesList = target as ArrayList<Messages>
                val frag = argument as ImageChatFragment

                val sb = StringBuilder()
                messagesList.forEach { msg ->
                    val prefix = if (msg.isSentByUser) "User message" else "Gemini response"
                    sb.append("$prefix: ${msg.text}\n")
                }
                val chatText = sb.toString()

                frag.startActivity(reportChooser(chatText))
            }
            // Signs out a Google account from the More screen; without one, it only refreshes the
            // login state.
            14 -> {
                val fragment = target as MoreFragment
                val view = argument as View

                val user = fragment.firebaseUser
                // Anonymous Firebase users count as not signed in and take the else branch.
                val isGoogleSignedIn = user != null && !user.isAnonymous

                // In order: purchase status is refreshed and the periodic backup cancelled, then
                // Firebase signs out, then the Google client signs out asynchronously while the
                // screen switches to signed-out texts at once.
                if (isGoogleSignedIn) {
                    // Confirmed Google logout
                    PurchaseStatus.refresh(fragment.requireContext())

                    // Cancel periodic backup
                    WorkManager.getInstance(fragment.requireContext())
                        .cancelUniqueWork(BackupWorkScheduler.WORK_NAME)
                    Log.i("BackupWorker", "Cancelled periodic backup")

                    FirebaseAuth.getInstance().signOut()

                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .build()
                    GoogleSignIn.getClient(fragment.requireContext(), gso)
                        .signOut().addOnCompleteListener(SignOutListener(fragment, 0))
                    // Cleared immediately so later clicks see the signed-out state without waiting
                    // for the async Google sign-out.
                    fragment.firebaseUser = null

                    fragment.nameText.text = fragment.getString(R.string.login_with_google)
                    fragment.emailText.visibility = View.GONE
                    fragment.loginText.text = fragment.getString(R.string.log_in)
                    // The backup section is hidden only when the clicked view contains it; a view
                    // without that id is left as it is.
                    view.findViewById<LinearLayout>(R.id.backup_section)?.visibility = View.GONE
                } else {
                    // Not signed in with Google
                    fragment.refreshLoginState()
                }
            }
            // Switches the backup interval; for example, a stored 1 becomes 7 and a stored 7
            // becomes 1, and with nothing stored the default 1 gives 7.
            15 -> {
                val fragment = target as MoreFragment
                val freqSubtitle = argument as TextView
                val prefs = fragment.requireContext()
                    .getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
                val current = prefs.getInt("backup_frequency", 1)
                // Toggles between daily (1) and weekly (7); any stored value of 7 or more goes to
                // 1, anything lower goes to 7.
                val next = if (current >= 7) 1 else 7
                fragment.requireContext()
                    .getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
                    .edit().putInt("backup_frequency", next).apply()
                // The subtitle follows next, so it names the interval that was just saved.
                freqSubtitle.text = fragment.getString(if (next >= 7) R.string.backup_weekly else R.string.backup_daily)
                // Rescheduling only when auto backup is on lets the new interval take effect.
                if (DriveBackupService.isAutoBackupEnabled(fragment.requireContext())) BackupWorkScheduler.schedule(fragment.requireContext())
            }
            // The stored string is selectedTone.value(), so code that reads "tone" must compare
            // against that form.
            16 -> {
                val fragment = target as PersonalizationFragment
                val selectedTone = argument as PersonalizationPreferences.Tone
                val prefs = fragment.requireContext()
                    .getSharedPreferences("personalization_prefs", Context.MODE_PRIVATE)
                // After saving, each tone radio is checked only if its tone equals the chosen one,
                // giving single selection.
                prefs.edit().putString("tone", selectedTone.value()).apply()
                // Every view in toneViews must contain a toneRadio; otherwise findViewById returns
                // null and setting isChecked throws.
                fragment.toneViews.forEach { (tone, view) ->
                    view.findViewById<RadioButton>(R.id.toneRadio).isChecked = tone == selectedTone
                }
            }
            // Passes only voice.name to the fragment.
            17 -> {
                val fragment = target as VoiceSettingsFragment
                val voice   = argument as VoiceOption
                fragment.applySelectedVoice(voice.name)


            }
            18 -> {
                val imageView = target as b_2
                val imageUrl    = argument as String
                b_2.a(imageView, imageUrl, v)


            }
            // Opens ChatHistoryDialog for a stored chat, with the same transcript format as branch
            // 6 and the last message's first image path.
            19 -> {
                val chatItem = target as ChatModel
                val chatFragment = argument as HistoryChatFragment
                chatItem.let { chat ->
                    val chatHistory = chat.messages
                    // There is no user-message fallback here, so an empty chat or a last message
                    // without an image gives a null path.
                    var lastAiMsg  = chat.messages.lastOrNull()

                    val sb = StringBuilder()
                    chatHistory.forEach {
                        val type = if (it.isSentByUser) chatFragment.getString(R.string.user_message)
                        else chatFragment.getString(R.string.gemini_response)
                        sb.append("$type:\n ${it.text}\n")
                    }
                    val chatText = sb.toString()


                    ChatHistoryDialog(
                        chatFragment.requireActivity() as MainActivity,
                        chatText,
                        lastAiMsg?.imagePath1
                    ).also { dlg ->
                        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dlg.show()
                    }
                }
            }
            else -> {
                Bj.a(target as Bj, argument as Image, v)
            }
        }
    }

    /**
     * The body starts with two CRLF breaks, then a label line and a blank line, then chatText and
     * a final CRLF.
     */
    companion object {
        /** The e-mail chooser that reports [chatText] to the report address. */
        fun reportChooser(chatText: String): Intent {
            // The mailto selector limits the chooser to email apps while the SEND intent
            // carries recipients, subject and body.
            val selectorIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = "mailto:".toUri()
            }
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf("report@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Chat reported as offensive or inappropriate")
                putExtra(Intent.EXTRA_TEXT, "\r\n\r\nReported message:\r\n\r\n$chatText\r\n")
                selector = selectorIntent
            }
            // The chooser title is a fixed English string, not a string resource.
            return Intent.createChooser(emailIntent, "Send email...")
        }
    }
}
