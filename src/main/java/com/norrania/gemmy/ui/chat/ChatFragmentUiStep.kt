/*
 * Each instance fixes one action number at construction, so posting it always repeats the same
 * step. Some steps post another instance: 5 queues 9, and 6 and 7 queue the dot animations 11 and
 * 10.
 */
package com.norrania.gemmy.ui.chat

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.PickVisualMediaRequest
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.norrania.gemmy.R.id as ViewIds
import com.norrania.gemmy.ui.camera.CustomCameraFragment

/**
 * Runnable that performs one chat-screen UI step chosen by action. It is meant to be posted to the
 * main thread, since every branch touches views.
 */
class ChatFragmentUiStep(val fragment: ChatFragment, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            // Resets the composer after a send: the send button is shown and enabled, and all
            // image and PDF attachments are dropped. The attachment flags and the selection are
            // cleared before the previews are hidden.
            0 -> {
                // This matches restoreSendControls, followed by clearing every pending attachment.
                fragment.sendMsgChat.visibility = View.VISIBLE
                fragment.loadMsgChat.visibility = View.GONE
                fragment.sendMsgBtn.isClickable = true
                fragment.sendMsgBtn.isEnabled = true
                fragment.hasImageAttachments = false
                fragment.hasPdfAttached = false
                fragment.selectedImageUris.clear()
                fragment.pdfText = ""
                fragment.pdfName = ""
                fragment.hideImagePreviews()
                fragment.hasPdfAttached = false
                fragment.pdfText = ""
                fragment.pdfName = ""
                fragment.view?.findViewById<CardView>(ViewIds.pdfCardChat)?.visibility = View.GONE
                fragment.view?.findViewById<ConstraintLayout>(ViewIds.imagesView)?.visibility = View.GONE
                fragment.hideFileSuggestionChips()
            }
            1 -> {
                // Opens the camera only if permission is already granted. Otherwise it asks for
                // CAMERA and does nothing more in this call.
                if (ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        Manifest.permission.CAMERA
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {

                    // Shown on this fragment's parent manager, the same manager the camera later
                    // searches for a PhotoResultListener.
                    var customCameraFragment = CustomCameraFragment()
                    customCameraFragment.show(
                        fragment.parentFragmentManager,
                        "CustomCameraFragment"
                    )
                } else {
                    // The CAMERA request goes through storagePermissionLauncher.
                    fragment.storagePermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
            // Opens the system photo picker with a default PickVisualMediaRequest.
            2 -> fragment.mediaPickerLauncher.launch(
                PickVisualMediaRequest()
            )
            3 -> {
                val mimeTypes = arrayOf("application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain")
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    // CATEGORY_OPENABLE offers only documents that can be opened as a stream.
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                }
                fragment.filePickerLauncher.launch(intent)
            }
            // Takes focus without asking for the keyboard, unlike action 9.
            4 -> fragment.input.requestFocus()
            // Looks up input again from the current view, then posts action 9 so focus is
            // requested after the view has been laid out. Nothing happens if the view is gone.
            5 -> {
                fragment.view?.let {
                    fragment.input = it.findViewById(ViewIds.input_ai)
                    fragment.input.post(ChatFragmentUiStep(fragment, 9))
                }
            }
            // Actions 6 and 7 start the bouncing animations of dot2 and dot3 on the UI thread.
            // Each call starts a new infinite animator that is never stopped here.
            6 -> fragment.activity?.runOnUiThread(ChatFragmentUiStep(fragment, 11))
            7 -> fragment.activity?.runOnUiThread(ChatFragmentUiStep(fragment, 10))
            8 -> {
                fragment.recycler.adapter?.notifyDataSetChanged()
                // Scrolls to the last message. With an empty list the position is -1.
                fragment.recycler.scrollToPosition(fragment.viewModel.chatMessages.size - 1)
            }
            9 -> {
                fragment.input.requestFocus()
                val imm = fragment.context?.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as? android.view.inputmethod.InputMethodManager
                // SHOW_IMPLICIT asks the keyboard to open without forcing it. The system may
                // ignore the request.
                imm?.showSoftInput(
                    fragment.input,
                    android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
                )
            }
            10 -> {
                val animator = ObjectAnimator.ofFloat(fragment.view?.findViewById<ImageView>(ViewIds.dot3), "translationY", -20f)
                // Each cycle moves the dot up 20px over 500 ms, then REVERSE brings it back,
                // looping forever.
                animator.duration = 500
                animator.repeatCount = ObjectAnimator.INFINITE
                animator.repeatMode = ObjectAnimator.REVERSE
                animator.start()
            }
            11 -> {
                // The same bounce as action 10, applied to dot2.
                val animator = ObjectAnimator.ofFloat(fragment.view?.findViewById<ImageView>(ViewIds.dot2), "translationY", -20f)
                animator.duration = 500
                animator.repeatCount = ObjectAnimator.INFINITE
                animator.repeatMode = ObjectAnimator.REVERSE
                animator.start()
            }
            // Actions 12 and 16 both hide the web-search pill.
            12 -> fragment.view?.findViewById<LinearLayout>(ViewIds.webSearchPill)?.visibility = View.GONE
            // Actions 13 and 17 both hide the create-image pill.
            13 -> fragment.view?.findViewById<LinearLayout>(ViewIds.createImagePill)?.visibility = View.GONE
            14 -> fragment.messageAdapter?.setAnimationEnabled(false)
            15 -> fragment.showPdfAttachment()
            16 -> fragment.view?.findViewById<LinearLayout>(ViewIds.webSearchPill)?.visibility = View.GONE
            17 -> fragment.view?.findViewById<LinearLayout>(ViewIds.createImagePill)?.visibility = View.GONE
            // Actions 18 and 19 refresh the whole list without scrolling, unlike action 8.
            18 -> fragment.recycler.adapter?.notifyDataSetChanged()
            19 -> fragment.recycler.adapter?.notifyDataSetChanged()
            20 -> {
                // Actions 20 and 21 stop listening before dismissing the voice sheet.
                fragment.voiceInputBottomSheet.stopListening()
                fragment.voiceInputBottomSheet.dismiss()
            }
            21 -> {
                fragment.voiceInputBottomSheet.stopListening()
                fragment.voiceInputBottomSheet.dismiss()
            }
            else -> {
                // Any other number, including negative ones or any above 21, starts voice
                // listening and its animation.
                fragment.voiceInputBottomSheet.startListening()
                fragment.voiceInputBottomSheet.startAnimation()
            }
        }
    }
}
