/*
 * Lets DiffUtil decide which EditShortcuts items match and which need rebinding.
 */
package com.norrania.gemmy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.norrania.gemmy.data.EditShortcuts

object EditShortcutsDiffCallback : DiffUtil.ItemCallback<EditShortcuts>() {
    override fun areItemsTheSame(old: EditShortcuts, new: EditShortcuts) = old == new
    /**
     * Only titles are compared, so changes to other fields skip rebinding.
     */
    override fun areContentsTheSame(old: EditShortcuts, new: EditShortcuts) =
        old.title == new.title
}
