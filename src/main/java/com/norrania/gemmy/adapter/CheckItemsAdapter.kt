/*
 * Builds one CheckBox per label in code, with no layout file, and sets its checked state from the
 * matching entry in items. Clicks go to an ActionClickListener given the holder, this adapter and
 * code 2.
 */
package com.norrania.gemmy.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/** Rows of check boxes; items holds each row's checked flag. */
class CheckItemsAdapter(val labels: List<String>, val items: MutableList<Boolean>) :
    RecyclerView.Adapter<CheckItemsAdapter.CheckItemViewHolder>() {
    class CheckItemViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    /**
     * The count comes from labels, so items must hold at least as many flags or binding throws.
     */
    override fun getItemCount() = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CheckItemViewHolder(CheckBox(parent.context))

    override fun onBindViewHolder(holder: CheckItemViewHolder, position: Int) {
        holder.checkBox.text = labels[position]
        holder.checkBox.isChecked = items[position]
        holder.checkBox.setOnClickListener(ActionClickListener(holder, this, 2))
    }
}
