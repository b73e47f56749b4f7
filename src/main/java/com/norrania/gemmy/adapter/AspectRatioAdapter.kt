/*
 * Shows each aspect ratio's label as a row and marks the row at selectedPosition as selected, so
 * the row's selected state can draw the highlight. A tap goes to an ActionClickListener built with
 * this adapter, the holder and code 0. onItemSelected passes a position on to the screen's
 * onSelected callback.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.AspectRatio

/** The aspect-ratio choices of the image chat; the selected one is highlighted. */
class AspectRatioAdapter(
    val items: List<AspectRatio>,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<AspectRatioAdapter.AspectRatioViewHolder>() {

    /**
     * Setting this redraws nothing by itself, so rows change only after the adapter is notified.
     */
    var selectedPosition = 0

    class AspectRatioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.ratioLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AspectRatioViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_aspect_ratio, parent, false))

    override fun onBindViewHolder(holder: AspectRatioViewHolder, position: Int) {
        holder.label.text = items[position].label
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener(ActionClickListener(this, holder, 0))
    }

    override fun getItemCount() = items.size

    fun onItemSelected(position: Int) = onSelected(position)
}
