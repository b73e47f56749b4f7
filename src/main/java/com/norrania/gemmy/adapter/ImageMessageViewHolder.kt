/*
 * Looks up the views of one image-chat row once, so binding code can reach them as fields, and
 * keeps a reference to its ImageMessageAdapter. The row holds the user's side (message, image
 * grid, user icon) and the model's side (generated image, reply text, typing dots, model label,
 * credits, and the share, preview, download and retry buttons).
 */
package com.norrania.gemmy.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.norrania.gemmy.R

/** The views of one image-chat row (message_image_item) and the signed-in user it shows. */
class ImageMessageViewHolder(val adapter: ImageMessageAdapter, root: View) : RecyclerView.ViewHolder(root) {
    val buttonBar: LinearLayout = root.findViewById(R.id.buttonBar)
    val imageView: ImageView = root.findViewById(R.id.aiImage)
    val aiMsgBox: LinearLayout = root.findViewById(R.id.aiMsgBox)
    val backMsgBox: LinearLayout = root.findViewById(R.id.backMsgBox)
    val iconUser: ImageView = root.findViewById(R.id.iconUser)
    /**
     * This is read once when the holder is built, so holders that already exist do not see a later
     * sign-in change; it is null when nobody is signed in.
     */
    val currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
    val myMessage: TextView = root.findViewById(R.id.myMessage)
    val btnRetry: ImageView = root.findViewById(R.id.btnRetry)
    val typingLayout: LinearLayout = root.findViewById(R.id.typingLayout)
    val holderAiImg: View = root.findViewById(R.id.holderAiImg)
    val iconAI: ImageView = root.findViewById(R.id.iconAI)
    val tvAiResp: TextView = root.findViewById(R.id.tvAiResp)
    val imageGrid: RecyclerView = root.findViewById(R.id.imageGrid)
    val tvModelLabel: TextView = root.findViewById(R.id.tvModelLabel)
    val btnShare: ImageView = root.findViewById(R.id.btnShare)
    val btnPreview: ImageView = root.findViewById(R.id.btnPreview)
    val dot1: View = root.findViewById(R.id.dot1)
    val dot2: View = root.findViewById(R.id.dot2)
    val dot3: View = root.findViewById(R.id.dot3)
    val tvCredits: TextView = root.findViewById(R.id.tvCredits)
    val btnDownload: ImageView = root.findViewById(R.id.btnDownload)
}
