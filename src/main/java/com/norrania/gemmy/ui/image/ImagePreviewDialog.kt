/*
 * Shows a dialog with a half-size copy of a bitmap and the prompt text, using the report layout
 * with its second image hidden. The close icon and the send button both only dismiss it.
 */
package com.norrania.gemmy.ui.image

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R

class ImagePreviewDialog(private val activity: MainActivity, private val bitmap: Bitmap?, private val prompt: String?) : Dialog(activity) {

    private lateinit var imageView: ImageView
    private lateinit var imageView2: ImageView
    private lateinit var promptTextView: TextView
    private lateinit var sendButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_report)
        setCancelable(true)
        promptTextView = findViewById(R.id.promptTextView)
        imageView = findViewById(R.id.reportImageView)
        imageView2 = findViewById(R.id.reportImageView2)
        sendButton = findViewById(R.id.sendButton)

        findViewById<ImageView>(R.id.imageClose).setOnClickListener { dismiss() }

        if (activity != null) {
            if (bitmap != null) {
                // Bitmaps over 100 MiB (104,857,600 bytes) are refused with a toast. The early
                // return leaves the prompt text, the second image's visibility and the send
                // button's listener unset, so only the close icon or a cancel dismisses the
                // dialog.
                if (bitmap.byteCount > 100 * 1024 * 1024) {
                    Toast.makeText(context, "Image too large to display.", Toast.LENGTH_LONG).show()
                    return
                }
                // Integer division halves each side, e.g. 1080×1921 becomes 540×960, so the copy
                // holds about a quarter of the pixels.
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
                imageView.setImageBitmap(scaledBitmap)
            }
            imageView2.visibility = View.GONE
            promptTextView.text = activity.getString(R.string.user_prompt, prompt)
            sendButton.setOnClickListener { dismiss() }
        }
    }
}
