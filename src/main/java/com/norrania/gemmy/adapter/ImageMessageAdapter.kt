/*
 * Binds each chat message to one inflated row: user prompts appear with their attached images, and
 * AI replies appear with a generated image, a model label, a credit count and action buttons. Only
 * the last message in the list gets live effects. Under a user prompt that is a bouncing three-dot
 * indicator; for an AI reply it is a character-by-character reveal whose completion calls back
 * into the fragment. Running reveal jobs are kept per text view, so rebinding a recycled row
 * cancels its old job first. Clicks are handed to ImageMessageClickListener with an integer action
 * code, and every bind rebuilds a map from message to list index.
 */
package com.norrania.gemmy.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrania.gemmy.R
import com.norrania.gemmy.data.Messages
import com.norrania.gemmy.ui.image.ImageChatFragment

import chatstate.ChatViewState

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * The fragment may be null; it is used only to call onVisible when a reveal starts and again when
 * it ends.
 */
class ImageMessageAdapter(
    private val lifecycleOwner: LifecycleOwner,
    val messages: ArrayList<Messages>,
    internal val chatViewState: ChatViewState,
    private val fragment: ImageChatFragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val typingEnabled = true
    /**
     * Maps a reply text view to the coroutine currently writing into it, so each recycled view has
     * at most one live writer.
     */
    private val typingJobs = HashMap<TextView, Job>()
    /**
     * Rebuilt on every bind, so reading it before the first bind throws. Keys that compare equal
     * end up with the highest index, because later puts overwrite earlier ones.
     */
    lateinit var positionMap: HashMap<Messages, Int>

    override fun getItemCount(): Int = messages.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageMessageViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_image_item, parent, false)
        return ImageMessageViewHolder(this, root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ImageMessageViewHolder
        // UI components
        val message = messages[position]
        val buttonBar = holder.buttonBar
        val imageView = holder.imageView
        val aiMsgBox = holder.aiMsgBox
        val backMsgBox = holder.backMsgBox
        val iconUser = holder.iconUser
        val currentUser = holder.currentUser
        val myMessage = holder.myMessage
        val btnRetry = holder.btnRetry
        val typingLayout = holder.typingLayout
        val holderAiImg = holder.holderAiImg
        val iconAI = holder.iconAI
        val tvAiResp = holder.tvAiResp
        // Runs before the branch so that user rows and AI rows both stop a reveal left over from
        // an earlier binding of this view. Otherwise the old job would keep overwriting the text.
        typingJobs.remove(tvAiResp)?.cancel()
        val imageGrid = holder.imageGrid
        val tvModelLabel = holder.tvModelLabel

        val btnShare = holder.btnShare
        val btnPreview = holder.btnPreview

        val dot1 = holder.dot1
        val dot2 = holder.dot2
        val dot3 = holder.dot3
        if (message.isSentByUser) {
            tvAiResp.visibility = View.GONE
            iconAI.visibility = View.GONE
            tvModelLabel.visibility = View.GONE
            myMessage.visibility = View.VISIBLE
            iconUser.visibility = View.VISIBLE
            myMessage.text = message.text
            holderAiImg.visibility = View.GONE

            // Images are collected in order: the two fixed slots first, then any extra paths
            // stored as a JSON array string.
            val imagePaths = mutableListOf<String>()
            message.imagePath1?.let { imagePaths.add(it) }
            message.imagePath2?.let { imagePaths.add(it) }

            message.extraImagePaths?.takeIf { it.isNotEmpty() }?.let { json ->
                try {
                    // A parse failure is swallowed, and whatever paths were already collected are
                    // kept.
                    val arr = JSONArray(json)
                    for (i in 0 until arr.length()) {
                        imagePaths.add(arr.getString(i))
                    }
                } catch (_: Exception) {
                }
            }

            if (imagePaths.isNotEmpty()) {
                imageGrid.visibility = View.VISIBLE
                // The column count is the image count capped at three. For example, two images
                // give two columns, and five images give three columns over two rows.
                imageGrid.layoutManager =
                    GridLayoutManager(holder.itemView.context, imagePaths.size.coerceAtMost(3))
                imageGrid.adapter = ImageGridAdapter(imagePaths)
            } else {
                imageGrid.visibility = View.GONE
            }

            if (currentUser?.photoUrl != null) {
                Glide.with(holder.itemView).load(currentUser?.photoUrl)
                    .placeholder(R.drawable.profile_pic).error(R.drawable.profile_pic).circleCrop()
                    .into(iconUser)
            } else {
                iconAI.setImageResource(R.drawable.profile_pic)
            }
            // User rows drop the bubble background and hide the AI bubble. The AI branch restores
            // both, which matters because rows are recycled between the two kinds.
            backMsgBox.background = null
            aiMsgBox.visibility = View.GONE

            // The typing indicator shows only when this prompt is the last message in the list.
            if (messages[messages.size - 1] == message) {
                if (typingEnabled) {
                    typingLayout.visibility = View.VISIBLE
                    val dur = 500L
                    // The first dot moves 20 pixels up and back without end, and each leg lasts
                    // 500 ms.
                    val objectAnimator: ObjectAnimator = ObjectAnimator.ofFloat(dot1, "translationY", -20f)
                    objectAnimator.setDuration(dur)

                    objectAnimator.setRepeatMode(ValueAnimator.REVERSE)

                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE)
                    objectAnimator.start()

                    val handler = Handler()
                    // The second and third dots are handed to DelayedAnimateRunnable after 250 ms
                    // and 350 ms (500/2 and 500*7/10), which staggers them behind the first.
                    handler.postDelayed(
                        DelayedAnimateRunnable(
                            dot2,
                            0
                        ), dur / 2
                    )
                    handler.postDelayed(
                        DelayedAnimateRunnable(
                            dot3,
                            1
                        ), dur * 7 / 10
                    )
                } else
                    typingLayout.visibility = View.GONE
            } else {
                typingLayout.visibility = View.GONE
            }
        } else {
            myMessage.visibility = View.GONE
            iconUser.visibility = View.GONE
            tvAiResp.visibility = View.VISIBLE
            iconAI.visibility = View.VISIBLE
            imageGrid.visibility = View.GONE

            // A missing file or a decode error yields a null bitmap, which clears the image view.
            // With no path at all, the image holder is hidden.
            message.imagePath1?.let { path ->
                val bitmap = if (!File(path).exists()) {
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
                imageView.setImageBitmap(bitmap)
            } ?: run {
                holderAiImg.visibility = View.GONE
            }
            // The holder is shown again whenever a path exists, because a recycled row may have
            // hidden it.
            if (message.imagePath1 != null) holderAiImg.visibility = View.VISIBLE

            aiMsgBox.visibility = View.VISIBLE
            typingLayout.visibility = View.GONE
            if (messages[messages.size - 1] == message) {
                val text = message.text
                // The view is cleared first so the reveal starts from empty rather than showing
                // the whole reply at once.
                tvAiResp.text = ""
                // Adds one character every 6 ms, so a 300-character reply takes about 1.8 seconds.
                // The job belongs to the owner's lifecycle scope and is cancelled when that scope
                // ends.
                val job: Job = lifecycleOwner.lifecycleScope.launch {
                    typeWriteJob(text, 6, tvAiResp)
                }
                typingJobs[tvAiResp] = job
                // A second coroutine waits until the reveal finishes or is cancelled, then
                // notifies the fragment.
                lifecycleOwner.lifecycleScope.launch {
                    typeWrite(job, this@ImageMessageAdapter)
                }
                // This notification fires immediately, before any text has been written.
                if (fragment != null)
                    fragment.onVisible()

                btnRetry.visibility = View.GONE
                btnPreview.visibility = View.VISIBLE
                btnShare.visibility = View.VISIBLE
                buttonBar.visibility = View.VISIBLE
            } else {
                // Older replies show their full text at once and keep the button bar hidden.
                tvAiResp.text = message.text
                btnRetry.visibility = View.GONE
                btnPreview.visibility = View.VISIBLE
                btnShare.visibility = View.VISIBLE
                buttonBar.visibility = View.GONE

            }

            // A null label and an empty label are treated alike, and both hide the label view.
            if ((message.modelLabel ?: "").isNotEmpty()) {
                tvModelLabel.text = holder.itemView.context.getString(
                    R.string.created_with_model,
                    message.modelLabel
                )
                tvModelLabel.visibility = View.VISIBLE
            } else {
                tvModelLabel.visibility = View.GONE
            }


            backMsgBox.setBackgroundResource(R.drawable.chat_ai_bg)
            iconAI.setImageResource(R.drawable.ai_profile)

            val isBought = holder.itemView.context.getSharedPreferences("subs", Context.MODE_PRIVATE)
                .getBoolean("isBought", false)
                ||
                    holder.itemView.context.getSharedPreferences("subs", Context.MODE_PRIVATE)
                        .getBoolean("isBoughtFromWeb", false)
            val prefs = holder.itemView.context.getSharedPreferences(
                "usage_cache", Context.MODE_PRIVATE
            )
            // The badge shows daily plus top-up image credits from the usage cache, each
            // defaulting to 0. For example, 3 daily and 10 top-up show 13.
            val dailyImg = prefs.getInt("dailyImageCredits", 0)
            val topUpImg = prefs.getInt("topUpImageCredits", 0)
            val totalImgRemaining = (dailyImg + topUpImg).toString()
            holder.tvCredits.text = totalImgRemaining

            // Each control gets its own listener with an action code: 0 retry, 1 download, 2
            // share, 3 preview, and 4 (a tap on the image) the options sheet.
            btnRetry.setOnClickListener(
                ImageMessageClickListener(
                    this,
                    message,
                    holder,
                    0
                )
            )
            holder.btnDownload.setOnClickListener(
                ImageMessageClickListener(
                    this,
                    message,
                    holder,
                    1
                )
            )
            btnShare.setOnClickListener(
                ImageMessageClickListener(
                    this,
                    message,
                    holder,
                    2
                )
            )
            btnPreview.setOnClickListener(
                ImageMessageClickListener(
                    this,
                    message,
                    holder,
                    3
                )
            )
            imageView.setOnClickListener(
                ImageMessageClickListener(
                    this,
                    message,
                    holder,
                    4
                )
            )


        }
        val currentPosition = holder.getAbsoluteAdapterPosition()
        // The map is rebuilt over the whole list on each bind, so every bind costs time in
        // proportion to the list size.
        positionMap = HashMap()

        for (i in messages.indices)
            positionMap[messages[i]] = i

    }

    // Reveals the text one character at a time
    private suspend fun typeWriteJob(text: String, delayMillis: Long, textView: TextView) {
        // Each step shows the prefix through index i, so "abc" appears as a, ab, abc. An empty
        // text leaves the view empty, and cancellation takes effect at the delay.
        for (i in text.indices) {
            textView.text = text.substring(0, i + 1)
            delay(delayMillis)
        }
    }

    /**
     * Suspends until the job completes or is cancelled, then calls onVisible on the fragment if
     * one was given.
     */
    private suspend fun typeWrite(job: Job, adapter: ImageMessageAdapter) {
        job.join()
        adapter.fragment?.onVisible()
    }

}
