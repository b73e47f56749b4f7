/*
 * Dialog that shows a saved prompt and, when a file path is given, the image at that path.
 * onCreate inflates the report layout, binds the lateinit views, wires the close icon to dismiss,
 * and gives the send button a ReportDialogListener built from this dialog and mode 1.
 */
package dialogs

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import java.io.File

class ChatHistoryDialog(
    val activity: MainActivity,
    val prompt: String?,
    val imagePath: String?
) : Dialog(activity) {

    /**
     * Assigned only in onCreate; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var reportImage: ImageView
    lateinit var promptText: TextView
    lateinit var sendButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_report)
        setCancelable(true)

        reportImage = findViewById(R.id.reportImageView)
        promptText = findViewById(R.id.promptTextView)
        sendButton = findViewById(R.id.sendButton)
        findViewById<ImageView>(R.id.imageClose).setOnClickListener { dismiss() }
        activity?.let { activity ->
            // Set the report image if available
            imagePath?.let { path ->
                reportImage.visibility = View.VISIBLE
                // A missing file and a decode exception both end as a null bitmap, which clears
                // the image while the view stays visible; decodeFile also returns null for data it
                // cannot decode.
                val bitmap: Bitmap? = if (!File(path).exists()) {
                    Log.e("LoadImage", "Image file not found: $path")
                    null
                } else {
                    try {
                        BitmapFactory.decodeFile(path)
                    } catch (e: Exception) {
                        Log.e("LoadImage", "Error loading bitmap from $path", e)
                        null
                    }
                }
                reportImage.setImageBitmap(bitmap)
            } ?: run {
                // With no path the image view is taken out of the layout.
                reportImage.visibility = View.GONE
            }

            // Set the prompt text in the TextView
            promptText.text = prompt
            sendButton.setOnClickListener(ReportDialogListener(this, 1))
        }
    }


}
