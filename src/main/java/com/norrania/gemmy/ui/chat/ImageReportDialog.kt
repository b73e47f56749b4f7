/*
 * Shows a cancelable, title-less dialog with a prompt text, up to two images loaded from file
 * paths, a close icon and a send button. onCreate inflates the layout and binds the four lateinit
 * views. For each path, it then either hides that path's image view (when the path is null) or
 * shows the view and decodes the file into it. The send button passes promptText to
 * ActionClickListener.reportChooser, starts the returned intent from the activity and dismisses
 * the dialog. Both values of variant go through the same steps.
 */
package com.norrania.gemmy.ui.chat

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.ActionClickListener
import com.norrania.gemmy.R.id as ViewIds
import java.io.File

/**
 * variant selects the branch of onCreate: zero takes the first branch and any other value takes
 * the second, and both branches build the same dialog.
 */
class ImageReportDialog(
    val activity: MainActivity,
    val promptText: String,
    val imagePath: String?,
    val imagePath2: String?,
    val variant: Int
) : Dialog(activity) {

    /**
     * These four views are bound in onCreate, so reading any of them before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var promptTextView: TextView
    lateinit var imageView: ImageView
    lateinit var imageView2: ImageView
    lateinit var sendButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        if (variant == 0) {
            super.onCreate(savedInstanceState)
            // The no-title feature must be requested before setContentView adds content, or the
            // framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_report)
            setCancelable(true)

            promptTextView = findViewById(ViewIds.promptTextView)
            imageView = findViewById(ViewIds.reportImageView)
            imageView2 = findViewById(ViewIds.reportImageView2)

            sendButton = findViewById(ViewIds.sendButton)

            findViewById<ImageView>(ViewIds.imageClose).setOnClickListener {
                this.cancel()
            }

            // Populate data safely
            if (activity != null) {
                // A null path sets the view to GONE, so the layout reserves no space for it. A
                // non-null path always makes the view visible, even if loading fails below.
                if (imagePath != null) {
                    imageView.visibility = View.VISIBLE

                    // A missing file and a decode exception both log an error and yield a null
                    // bitmap. BitmapFactory.decodeFile also returns null, without throwing, for a
                    // file it cannot decode.
                    val rawBitmap = if (File(imagePath).exists().not()) {
                        Log.e("LoadImage", "Image file not found: $imagePath")
                        null
                    } else {
                        try {
                            BitmapFactory.decodeFile(imagePath)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $imagePath", e)
                            null
                        }
                    }

                    // A null bitmap clears the view, so a bad path leaves a visible but empty
                    // image.
                    imageView.setImageBitmap(rawBitmap)
                } else {
                    imageView.visibility = View.GONE
                }

                // The second image follows the same rules as the first, independently of it. For
                // example, a null imagePath with a valid imagePath2 hides the first view and shows
                // only the second.
                if (imagePath2 != null) {
                    imageView2.visibility = View.VISIBLE

                    val rawBitmap = if (File(imagePath2).exists().not()) {
                        Log.e("LoadImage", "Image file not found: $imagePath2")
                        null
                    } else {
                        try {
                            BitmapFactory.decodeFile(imagePath2)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $imagePath2", e)
                            null
                        }
                    }

                    imageView2.setImageBitmap(rawBitmap)
                } else {
                    imageView2.visibility = View.GONE
                }
                promptTextView.text = promptText

                // Send mails the conversation to the report address and closes the dialog.
                sendButton.setOnClickListener { sendReport() }
            }
        } else {
            // This branch repeats the variant-0 setup step for step, so an edit to one branch
            // leaves the other unchanged.
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_report)
            setCancelable(true)

            promptTextView = findViewById(ViewIds.promptTextView)
            imageView = findViewById(ViewIds.reportImageView)
            imageView2 = findViewById(ViewIds.reportImageView2)
            sendButton = findViewById(ViewIds.sendButton)

            findViewById<ImageView>(ViewIds.imageClose).setOnClickListener {
                this.cancel()
            }

            if (activity != null) {
                if (imagePath != null) {
                    imageView.visibility = View.VISIBLE

                    val rawBitmap = if (File(imagePath).exists().not()) {
                        Log.e("LoadImage", "Image file not found: $imagePath")
                        null
                    } else {
                        try {
                            BitmapFactory.decodeFile(imagePath)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $imagePath", e)
                            null
                        }
                    }

                    imageView.setImageBitmap(rawBitmap)
                } else {
                    imageView.visibility = View.GONE
                }

                if (imagePath2 != null) {
                    imageView2.visibility = View.VISIBLE

                    val rawBitmap = if (File(imagePath2).exists().not()) {
                        Log.e("LoadImage", "Image file not found: $imagePath2")
                        null
                    } else {
                        try {
                            BitmapFactory.decodeFile(imagePath2)
                        } catch (e: Exception) {
                            Log.e("LoadImage", "Error loading bitmap from $imagePath2", e)
                            null
                        }
                    }
                    imageView2.setImageBitmap(rawBitmap)
                } else {
                    imageView2.visibility = View.GONE
                }

                promptTextView.text = promptText

                sendButton.setOnClickListener { sendReport() }
            }
        }
    }

    /** Mails the conversation as the image chat's report does, then closes. */
    private fun sendReport() {
        // Only promptText is passed on; the displayed images are not part of this call. dismiss
        // runs as soon as startActivity returns, so the dialog closes while the started activity
        // opens.
        activity.startActivity(ActionClickListener.reportChooser(promptText))
        dismiss()
    }
}
