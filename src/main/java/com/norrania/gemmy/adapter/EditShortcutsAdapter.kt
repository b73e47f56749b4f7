/*
 * Shows each edit shortcut's title and reports a tap with the shortcut itself. As a ListAdapter,
 * it gets its rows from submitList, which compares the new list with the old one through
 * EditShortcutsDiffCallback.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.EditShortcuts

/** The edit shortcuts of the Image and Explore-image screens; a tap opens the shortcut. */
class EditShortcutsAdapter(private val onClick: (EditShortcuts) -> Unit) :
    ListAdapter<EditShortcuts, EditShortcutsAdapter.ShortcutViewHolder>(EditShortcutsDiffCallback) {

    class ShortcutViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The root of the item_shortcut layout must be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ShortcutViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shortcut, parent, false) as TextView)

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        val shortcut = getItem(position)
        holder.title.text = shortcut.title
        /**
         * The listener holds the shortcut bound now, and a rebind replaces it.
         */
        holder.itemView.setOnClickListener { onClick(shortcut) }
    }
}
