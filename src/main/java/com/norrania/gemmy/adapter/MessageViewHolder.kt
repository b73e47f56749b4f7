/*
 * Finds every view of an item_message row once, so MessageAdapter can bind without repeated
 * lookups. Each row holds both bubbles, and the adapter shows userBubble or aiBubble and hides the
 * other.
 */
package com.norrania.gemmy.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R

/** The views of one chat message row: the user's bubble or the model's, with its actions. */
class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val userBubble: LinearLayout = itemView.findViewById(R.id.userBubble)
    val userText: TextView = itemView.findViewById(R.id.userText)
    /**
     * userImage1 and userImage2 show a message's imagePath1 and imagePath2.
     */
    val userImage1: ImageView = itemView.findViewById(R.id.userImage1)
    val userImage2: ImageView = itemView.findViewById(R.id.userImage2)
    val userPdf: TextView = itemView.findViewById(R.id.userPdf)
    val aiBubble: LinearLayout = itemView.findViewById(R.id.aiBubble)
    val aiText: TextView = itemView.findViewById(R.id.aiText)
    /**
     * Shows a model message's generated image; tapping it opens the image options.
     */
    val aiImage: ImageView = itemView.findViewById(R.id.aiImage)
    /**
     * Visible only while a reply has neither text nor an image, in place of actionBar.
     */
    val typingDots: LinearLayout = itemView.findViewById(R.id.typingDots)
    val sourcesText: TextView = itemView.findViewById(R.id.sourcesText)
    val actionBar: LinearLayout = itemView.findViewById(R.id.actionBar)
    val copyButton: ImageView = itemView.findViewById(R.id.copyBtn)
    val shareButton: ImageView = itemView.findViewById(R.id.shareBtn)
    val playPauseButton: ImageView = itemView.findViewById(R.id.playPauseBtn)
    val stopSpeechButton: ImageView = itemView.findViewById(R.id.stopSpeechBtn)
    /**
     * Visible only on the row being read aloud. Its progress is sent as a seek position when the
     * user lets go.
     */
    val seekBar: SeekBar = itemView.findViewById(R.id.ttsSeekBar)
    val regenerateButton: ImageView = itemView.findViewById(R.id.regenerateBtn)
    val reportButton: ImageView = itemView.findViewById(R.id.reportBtn)
    val exportButton: TextView = itemView.findViewById(R.id.exportBtn)
    val saveImageButton: ImageView = itemView.findViewById(R.id.saveImageBtn)
}
