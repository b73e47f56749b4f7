/*
 * Handles taps on the buttons and image of an AI reply row, picking the action from the integer
 * code given at construction. Code 0 resends the message before the reply, after checking the
 * network and credits. Code 1 saves the reply image to shared storage, code 2 shares it through a
 * chooser, and code 3 opens a preview with all user prompts. Any other code opens an options sheet
 * for the image path. Every branch reaches the chat fragment and list through the adapter's
 * ChatViewState, and every image action reads only the message's first image path.
 */
package com.norrania.gemmy.adapter

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.ui.image.ImageOptionsBottomSheetFragment
import com.norrania.gemmy.ui.image.ImagePreviewDialog

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class ImageMessageClickListener(
    private val adapter: ImageMessageAdapter,
    private val message: Messages,
    private val holder: ImageMessageViewHolder,
    private val type : Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // retry: resend the message that precedes this response
            0 -> {
                with(adapter.chatViewState) {
                    val rv = recyclerView
                    val messages = messageList
                    val fragment = imageChatFragment
                    try {
                        // The message to resend is taken to be the one directly before the reply.
                        // If the reply is not in the list, indexOf gives -1 and the lookup at -2
                        // throws. A reply at index 0 fails the same way.
                        val aiPos = messages.indexOf(message)
                        val aiMsg = messages[aiPos - 1]
                        if(MainActivity.isNetworkAvailable(fragment.requireContext())) {
                            // Sending goes ahead only when checkAndConsumeCredit returns true; on
                            // false, this branch leaves the UI untouched.
                            if(fragment.checkAndConsumeCredit(fragment.requireContext())) {
                                // Before regenerating, this disables the send button, swaps the
                                // send view for the loading view and stores isLoading as true, so
                                // another request cannot be started from the button meanwhile.
                                fragment.sendBtn.isClickable = false
                                fragment.sendBtn.isEnabled = false
                                fragment.sendBtn.alpha = 0.5f
                                fragment.sendMsgChat.visibility = View.GONE
                                fragment.loadMsgChat.visibility = View.VISIBLE
                                fragment.preferences.edit().putBoolean("isLoading", true).apply()
                                fragment.startLoadingAnimation()
                                with(fragment) {
                                    if (aiMsg.imagePath1 == null && aiMsg.imagePath2 == null) {
                                        regenerate(messages, rv, aiMsg)
                                    } else {
                                        regenerate(messages, rv, aiMsg)
                                    }
                                }
                            }
                        }
                        else {
                            fragment.showConnectionDialog()
                        }
                    } catch (
                        error : IndexOutOfBoundsException
                    ) {
                        // A bad index is only logged; the user sees no dialog or toast.
                        Log.e("IOBE",error.message.toString())
                    }
                }
            }
            //download image
            1 -> {
                with(adapter.chatViewState) {
                    val fragment = imageChatFragment
                    // Returns null for a null path, a missing file or an exception while decoding.
                    // BitmapFactory.decodeFile also returns null for a file it cannot decode.
                    fun loadBitmapFromPath(path: String?): Bitmap? {
                        if (path == null) return null
                        val file = File(path)
                        if (!file.exists()) {
                            Log.e("LoadImage", "Image file not found: $path")
                            return null
                        }
                        return try {
                            BitmapFactory.decodeFile(path)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $path", e)
                            null
                        }
                    }
                    // toString turns a null path into the string "null", which then fails as a
                    // missing file and leads to the failure toast.
                    val bitmap : Bitmap? = loadBitmapFromPath(message.imagePath1.toString())
                    if (bitmap == null) {
                        Toast.makeText(
                            fragment.requireContext(),
                            "Failed to load image",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    val context = fragment.requireContext()
                    // The file name is the current epoch time in milliseconds followed by .jpg.
                    val filename = "${System.currentTimeMillis()}.jpg"
                    var fos: OutputStream? = null
                    try {
                        // Above API level 29 the image is inserted through MediaStore without a
                        // file path. At 29 and below it is written straight into the public
                        // Pictures directory.
                        if (Build.VERSION.SDK_INT > 29) {
                            val contentValues = ContentValues()
                            contentValues.put(
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                filename
                            )
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                            val imageUri = context.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                            // A null insert result makes the non-null assertion throw, and the
                            // outer catch handles it with no toast.
                            fos = context.contentResolver.openOutputStream(imageUri!!)
                            fos?.let {
                                // The bitmap is written as a JPEG at quality 100.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            }
                            fos!!.let {
                                Toast.makeText(
                                    fragment.requireContext(),
                                    fragment.getString(R.string.saved_successfully),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            @Suppress("DEPRECATION")
                            val imagesDir =
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                                ).toString()
                            val image = File(imagesDir, filename)
                            fos = FileOutputStream(image)
                            // use closes the file stream after compressing, even when compressing
                            // throws.
                            fos!!.use {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            }
                            Uri.fromFile(image)
                            Toast.makeText(
                                fragment.requireContext(),
                                fragment.getString(R.string.saved_successfully),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        // Any failure in either path is only logged at debug level, so the user
                        // sees nothing.
                        Log.d("error", e.toString())
                    }
                }
            }
            2 -> {
                with(adapter.chatViewState) {
                    val fragment = imageChatFragment
                    fun loadBitmapFromPath(path: String?): Bitmap? {
                        if (path == null) return null
                        val file = File(path)
                        if (!file.exists()) {
                            Log.e("LoadImage", "Image file not found: $path")
                            return null
                        }
                        return try {
                            BitmapFactory.decodeFile(path)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $path", e)
                            null
                        }
                    }
                    val bitmap : Bitmap? =
                        loadBitmapFromPath(message.imagePath1.toString())
                    if(bitmap==null){
                        Toast.makeText(fragment.context,"Unable to load image for sharing",Toast.LENGTH_SHORT).show()
                    }
                    else{
                        // insertImage stores the bitmap in the shared image collection under the
                        // title palette and returns its content URI as a string, or null on
                        // failure. Nothing here removes the stored copy afterwards.
                        val bmpUri =
                            MediaStore.Images.Media.insertImage(fragment.requireContext().contentResolver, bitmap, "palette", "share palette")
                        if(bmpUri==null){
                                Toast.makeText(fragment.context,"Unable to save image for sharing",Toast.LENGTH_SHORT).show()
                        }
                        else{
                            val uri = Uri.parse(bmpUri)
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/png"
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            // The chooser always appears, titled with the share string, even when
                            // one app could handle the intent.
                            fragment.startActivity(
                                Intent.createChooser(intent,
                                    fragment.getString(R.string.str_share)));
                        }
                    }
                }
            }
            3 -> {
                with(adapter.chatViewState) {
                    val chatFragment = imageChatFragment
                    val messages = messageList
                    fun loadBitmapFromPath(path: String?): Bitmap? {
                        if (path == null) return null
                        val file = File(path)
                        if (!file.exists()) {
                            Log.e("LoadImage", "Image file not found: $path")
                            return null
                        }
                        return try {
                            BitmapFactory.decodeFile(path)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $path", e)
                            null
                        }
                    }
                    val bitmap: Bitmap? = loadBitmapFromPath(message.imagePath1.toString())
                    // The prompt joins every user message in the list, each followed by a newline,
                    // not just the one behind this reply. For example, "cat" and "blue" give
                    // "cat\nblue\n".
                    val prompt = messages
                        .filter { it.isSentByUser }
                        .joinToString(separator = "") { it.text + "\n" }
                    Log.d("prompt","user prompt:"+message.text)
                    if (bitmap == null) {
                        Toast.makeText(
                            chatFragment.requireContext(),
                            "Failed to load image",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else {
                        // The hosting activity must be a MainActivity, or the cast throws
                        // ClassCastException.
                        val dialog = ImagePreviewDialog(chatFragment.requireActivity() as MainActivity,bitmap,prompt)
                        // A transparent window background leaves only the dialog's own layout
                        // visible.
                        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        dialog.show()
                    }
                }

            }
            else -> {
                // Reached for code 4 and for any code not listed above. A null path is passed on
                // as the string "null" because of toString.
                with(adapter.chatViewState) {
                    val imagePath = message.imagePath1
                    val chatFragment = imageChatFragment
                    val sheet = ImageOptionsBottomSheetFragment().apply {
                        setArguments(Bundle().apply {
                            putString("image_path", imagePath.toString())
                        })
                    }
                    // The sheet uses the chat fragment's child fragment manager, so it is tied to
                    // that fragment's lifetime.
                    sheet.show(chatFragment.childFragmentManager, "ImageOptionsBottomSheet")
                }
            }
        }
    }

}
