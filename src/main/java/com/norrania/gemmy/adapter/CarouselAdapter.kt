/*
 * Lists a shortcut's steps by title and marks the card at selectedPosition as selected. Each
 * card's click goes to an ActionClickListener built with the holder, this adapter and code 1, in
 * that order. onItemClick passes a position on to the screen's onClick callback.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.Step

/** The steps of a shortcut, one card each; the selected step is highlighted. */
class CarouselAdapter(
    val steps: List<Step>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    /**
     * This is a plain field, so after changing it the caller must notify the adapter before the
     * highlight moves.
     */
    var selectedPosition = 0

    class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.carouselTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CarouselViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_carousel, parent, false))

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        holder.title.text = steps[position].stepTitle
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener(ActionClickListener(holder, this, 1))
    }

    override fun getItemCount() = steps.size

    fun onItemClick(position: Int) = onClick(position)
}
