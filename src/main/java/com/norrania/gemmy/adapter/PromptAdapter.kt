/*
 * Shows each prompt's title and text on a card. A tap goes to an ActionClickListener built with
 * this adapter, the prompt at that position and code 3. listener is the screen's Listener, whose
 * onPromptSelected takes the chosen prompt.
 */
package com.norrania.gemmy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.data.PromptBoxe

/** The prompt cards of the Explore screen. */
class PromptAdapter(
    val prompts: List<PromptBoxe>,
    val listener: Listener
) : RecyclerView.Adapter<PromptAdapter.PromptViewHolder>() {

    /** Told which prompt card was chosen. */
    interface Listener {
        fun onPromptSelected(prompt: PromptBoxe)
    }

    class PromptViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.promptTitle)
        val text: TextView = view.findViewById(R.id.promptText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PromptViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_prompt, parent, false))

    override fun onBindViewHolder(holder: PromptViewHolder, position: Int) {
        holder.title.text = prompts[position].title
        holder.text.text = prompts[position].prompt
        // The prompt object is captured at bind time, so a card keeps the prompt it showed until
        // it is bound again.
        holder.itemView.setOnClickListener(ActionClickListener(this, prompts[position], 3))
    }

    override fun getItemCount() = prompts.size
}
