/*
 * Shows the image styles as preview cards with one highlighted. The highlight comes from the row's
 * selected state. A tap goes through ActionClickListener, and onItemSelected forwards a position
 * to the lambda the screen passed in.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrania.gemmy.R
import com.norrania.gemmy.data.ImageStyle

/** The image styles of the image chat, each a preview and a title; the selected one is highlighted. */
class SelectableImagesAdapter(
    val styles: List<ImageStyle>,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<SelectableImageViewHolder>() {

    /**
     * NO_POSITION matches no row, so nothing is highlighted until a caller sets a position and the
     * rows are rebound.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SelectableImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_style, parent, false))

    override fun onBindViewHolder(holder: SelectableImageViewHolder, position: Int) {
        holder.title.text = styles[position].title
        // The placeholder is shown while Glide loads the preview.
        Glide.with(holder.itemView).load(styles[position].image).placeholder(R.drawable.style_placeholder).into(holder.image)
        // Set on every bind because recycled rows keep the state of the style they showed before.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener(ActionClickListener(this, holder, 9))
    }

    override fun getItemCount() = styles.size

    fun onItemSelected(position: Int) = onSelected(position)
}

class SelectableImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.styleImage)
    val title: TextView = view.findViewById(R.id.styleTitle)
}
