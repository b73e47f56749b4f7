/*
 * Drives the send action of the image chat by checking the prompt, the network and the credit, in
 * that order, and then either submitting an image edit or starting a new generation. An edit takes
 * the staged images, or else the fragment's selected image. A generation appends the style,
 * screens the prompt against blocked keywords from the first remote config, records the user
 * message and launches generateImage in the view's lifecycle scope. Every path that passes the
 * credit check then hides the style and ratio pickers and labels, and shows the progress, empty
 * and welcome panels.
 */
package com.norrania.gemmy.ui.image

import android.content.Context
import app.chats.insertMessage
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.data.Messages
import kotlinx.coroutines.launch

class ImageSendClickListener(
    private val fragment: ImageChatFragment,
    private val chatRecycler: androidx.recyclerview.widget.RecyclerView,
    private val messages: ArrayList<Messages>,
    private val styleList: androidx.recyclerview.widget.RecyclerView?,
    private val ratioList: androidx.recyclerview.widget.RecyclerView?,
    private val styleLabel: android.widget.TextView?,
    private val ratioLabel: android.widget.TextView?,
    private val modelLabel: android.widget.TextView?,
    private val progressPanel: android.widget.LinearLayout?,
    private val emptyPanel: android.widget.TextView?,
    private val welcomePanel: android.widget.TextView?
) : View.OnClickListener {

    override fun onClick(v: View) {
        val inputField = fragment.input
        
        // An empty or null prompt stops here with a toast, so nothing is disabled and no credit
        // check runs.
        if (inputField.text == null || inputField.text!!.isEmpty()) {
            android.widget.Toast.makeText(fragment.requireContext(), fragment.getString(R.string.write_prompt), android.widget.Toast.LENGTH_SHORT).show()
        } else if (!MainActivity.isNetworkAvailable(fragment.requireContext())) {
            fragment.showConnectionDialog()
        } else if (fragment.checkAndConsumeCredit(fragment.requireContext())) {
            // The clicked view is dimmed and disabled so it cannot send again while work is
            // pending.
            v.alpha = 0.5f
            v.isClickable = false
            v.isEnabled = false
            fragment.startLoadingAnimation()
            
            val imm = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(fragment.view?.windowToken, 0)
            
            fragment.hideMediaPicker()
            
            if (fragment.stagedImagesAdapter.images.size > 0) {
                // toList copies the staged entries, so the clear below does not empty the list
                // handed to submitEdit.
                val stagedImages = fragment.stagedImagesAdapter.images.toList()
                android.util.Log.d("SendClick", "Calling editImageWithPrompt with ${stagedImages.size} staged images")
                fragment.submitEdit(inputField, chatRecycler, messages, stagedImages)
                val stagedAdapter = fragment.stagedImagesAdapter
                val staged = stagedAdapter.images
                // The count is read before clearing so that the removal range covers every former
                // item; e.g. 3 staged images give a range starting at 0 with count 3.
                val stagedCount = staged.size
                staged.clear()
                stagedAdapter.notifyItemRangeRemoved(0, stagedCount)
                fragment.updateStagedVisibility()
            } else if (fragment.selectedImageUri != null) {
                android.util.Log.d("SendClick", "Calling editImageWithPrompt (Continue Chat)")
                // With no staged images, the previously selected image is edited as a one-element
                // list.
                fragment.submitEdit(inputField, chatRecycler, messages, java.util.Collections.singletonList(fragment.selectedImageUri!!))
            } else {
                android.util.Log.d("SendClick", "Calling generateImage")
                val inputMethodManager = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(fragment.view?.windowToken, 0)
                
                fragment.sendMsgChat.setVisibility(View.GONE)
                fragment.loadMsgChat.setVisibility(View.VISIBLE)
                fragment.selectedImageUri = null
                
                // Each message not sent by the user is refreshed in place. If the message is
                // missing from positionMap, or the map is null, the position falls back to -1.
                for (message in messages) {
                    if (message.isSentByUser) {
                         continue
                    }
                    val messagesAdapter = fragment.messagesAdapter
                    if (messagesAdapter != null) {
                        val position = messagesAdapter.positionMap?.get(message) ?: -1
                        chatRecycler.getAdapter()?.notifyItemChanged(position)
                    }
                }
                
                val rawPrompt = inputField.getText().toString()
                var finalPrompt = rawPrompt
                val styleVal = fragment.extraPrompt
                
                // A non-empty style is appended after a comma, e.g. prompt "a cat" with style
                // "watercolor" becomes "a cat, watercolor". Both the keyword screen and the
                // generator see this combined text.
                if (!styleVal.isNullOrEmpty()) {
                    finalPrompt = "$rawPrompt, $styleVal"
                }
                
                val remoteConfigObjs = RemoteConfigLoader.loadConfigs(fragment.requireContext())
                // If there is no config, or the first config has no keywords, an empty list is
                // passed to the matcher.
                val keywords = remoteConfigObjs?.firstOrNull()?.blockedKeywords ?: emptyList()
                
                if (ImageChatFragment.matchesAnyKeyword(finalPrompt, keywords)) {
                    android.widget.Toast.makeText(fragment.requireContext(), fragment.getString(R.string.inappropriate_prompt),
                        android.widget.Toast.LENGTH_LONG).show()
                    
                    // A blocked prompt hides the loading view and restores the send button's
                    // visibility, clickability and full opacity. The prompt stays in the input
                    // field.
                    fragment.sendMsgChat.setVisibility(View.VISIBLE)
                    fragment.loadMsgChat.setVisibility(View.GONE)
                    fragment.sendBtn.setClickable(true)
                    fragment.sendBtn.setEnabled(true)
                    fragment.sendBtn.alpha = 1f
                } else {
                    // The bubble shows the input text, which is cleared two steps later.
                    messages.add(
                        Messages(
                            System.currentTimeMillis(), fragment.chatId, inputField.getText().toString(),
                            null, null, fragment.emptyText, true, false, false, null, null, null
                        )
                    )
                    // The insertion is reported at the adapter's last index, which is e.g. 4 once
                    // the adapter holds 5 items.
                    chatRecycler.adapter?.notifyItemInserted(chatRecycler.adapter!!.itemCount - 1)
                     
                    inputField.setText("")
                     
                    // The stored message uses rawPrompt, without the style suffix. It is written
                    // to the database only when the chat is not private, while the in-memory
                    // bubble above is added either way.
                    val msgObj = Messages(
                        System.currentTimeMillis(), fragment.chatId, rawPrompt,
                        null, null, fragment.emptyText, true, false, false, null, null, null
                    )
                     
                    if (!fragment.isPrivate) {
                        fragment.dbHelper.insertMessage(fragment.chatId, msgObj.text, null, null, null, true)
                    }
                     
                    fragment.updateChatTitle(messages)
                    
                    val context = fragment.context
                    // The application context is captured now so the coroutine does not hold on to
                    // the fragment. It is null if the fragment has no context.
                    val appContext: Context? = context?.applicationContext
                    
                    val remoteConfigList = RemoteConfigLoader.loadConfigs(fragment.requireContext())
                    val config = remoteConfigList?.firstOrNull()
                    
                    // A missing config or provider falls back to "gemini_api". Only the exact
                    // strings "openrouter" and "eachlabs" select those providers.
                    val imageProvider = config?.imageProvider ?: "gemini_api"
                    val isOpenRouter = imageProvider == "openrouter"
                    val isEachLabs = imageProvider == "eachlabs"
                    
                    val selModel = fragment.selectedModel
                    // The provider takes precedence over the model: OpenRouter and EachLabs get
                    // fixed labels, and otherwise the selected model's label is used. "Imagen"
                    // covers a null model or a null label.
                    val effectiveLabel = when {
                        isOpenRouter -> "OpenRouter"
                        isEachLabs -> "EachLabs"
                        selModel != null -> selModel.modelLabel ?: "Imagen"
                        else -> "Imagen"
                    }
                    val ratioAdapter = fragment.aspectRatioAdapter
                    // The selected position must be a valid index into items, or this throws.
                    val aspectRatio = ratioAdapter.items[ratioAdapter.selectedPosition].label
                    
                    // Logs a framed summary of the request settings for debugging; it has no
                    // effect on generation.
                    android.util.Log.d("ImageChatFragment", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                    android.util.Log.d("ImageChatFragment", "\u2551 \ud83d\uddbc\ufe0f GENERATE IMAGE (Fragment)")
                    android.util.Log.d("ImageChatFragment", "║ Provider: $imageProvider")
                    android.util.Log.d("ImageChatFragment", "║ Model Name: ${selModel?.modelName}")
                    android.util.Log.d("ImageChatFragment", "║ Model Label: $effectiveLabel")
                    android.util.Log.d("ImageChatFragment", "║ Is Imagen: ${selModel?.isImagen}")
                    android.util.Log.d("ImageChatFragment", "║ Selected Aspect Ratio: $aspectRatio")
                    android.util.Log.d("ImageChatFragment", "║ Style: ${fragment.extraPrompt ?: "(none)"}")
                    android.util.Log.d("ImageChatFragment", "║ User Tier: ${fragment.userTier}")
                    android.util.Log.d("ImageChatFragment", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
                    
                    // Launching in the view lifecycle scope cancels the generation if the
                    // fragment's view is destroyed before it finishes.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.generateImage(appContext, rawPrompt, isOpenRouter, finalPrompt, isEachLabs, selModel, aspectRatio, effectiveLabel, messages, chatRecycler)
                    }
                }
            }
            
            // Runs after every path that passed the credit check, including a blocked prompt.
            inputField.clearFocus()
            styleList?.visibility = View.GONE
            ratioList?.visibility = View.GONE
            styleLabel?.visibility = View.GONE
            ratioLabel?.visibility = View.GONE
            modelLabel?.visibility = View.GONE
            progressPanel?.visibility = View.VISIBLE
            emptyPanel?.visibility = View.VISIBLE
            welcomePanel?.visibility = View.VISIBLE
        }
    }
}
