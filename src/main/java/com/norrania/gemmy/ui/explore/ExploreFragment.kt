/*
 * Lists bundled prompts and lets the user send one to the chat or to image generation.
 * onViewCreated parses a raw JSON resource into a prompts object and flattens every category into
 * a single list for PromptAdapter. A selection is passed to TaggedDispatcher. showPromptDialog
 * offers the prompt for editing with two destinations, and each navigates through
 * RemoteConfigLoader.
 */
package com.norrania.gemmy.ui.explore

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.remote.TaggedDispatcher
import com.google.gson.Gson
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfigLoader
import com.norrania.gemmy.adapter.ActionClickListener
import com.norrania.gemmy.adapter.PromptAdapter
import com.norrania.gemmy.data.PromptBoxe
import com.norrania.gemmy.data.prompts
import com.norrania.gemmy.ui.image.NavImageChat

/** Ready-made prompts by category; a chosen prompt is asked in the chat or made into an image. */
class ExploreFragment : Fragment(), PromptAdapter.Listener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_explore, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The JSON is parsed on the main thread each time the view is created; use closes the
        // reader even if Gson throws.
        val data = resources.openRawResource(R.raw.explore_prompts).reader().use { Gson().fromJson(it, prompts::class.java) }
        val list = view.findViewById<RecyclerView>(R.id.explorePrompts)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The categories are flattened, so the list shows their prompts one category after
        // another, in file order.
        list.adapter = PromptAdapter(data.prompt_category.flatMap { it.prompts }, this)
    }

    override fun onPromptSelected(prompt: PromptBoxe) = TaggedDispatcher(this, 0).onPromptLoaded(prompt)

    /** The prompt, editable, with its hint lines; it goes to the chat or to a new image chat. */
    fun showPromptDialog(dialogs: List<String>, boxe: PromptBoxe) {
        // The layout is inflated with no parent, because the dialog provides its window.
        val content = layoutInflater.inflate(R.layout.dialog_explore_prompt, null)
        val input = content.findViewById<EditText>(R.id.explorePromptInput)
        input.setText(boxe.prompt)
        // Each hint string becomes one line of the text.
        content.findViewById<TextView>(R.id.explorePromptLines).text = dialogs.joinToString("\n")
        content.findViewById<View>(R.id.explorePaste).setOnClickListener(ActionClickListener(this, input, 11))
        val dialog = AlertDialog.Builder(requireContext()).setTitle(boxe.title).setView(content).create()
        content.findViewById<View>(R.id.exploreAskChat).setOnClickListener {
            dialog.dismiss()
            // The edited text is sent, not boxe.prompt. The dialog is dismissed before navigating,
            // so it is not left over the next screen.
            RemoteConfigLoader.navigateTo(findNavController(), R.id.navigation_chat, Bundle().apply { putString("prompt", input.text.toString()) })
        }
        content.findViewById<View>(R.id.exploreCreateImage).setOnClickListener {
            dialog.dismiss()
            // An empty array and -1L go with the prompt text; the directions object supplies both
            // the action id and its argument bundle.
            val directions = NavImageChat(input.text.toString(), emptyArray(), -1L)
            RemoteConfigLoader.navigateTo(findNavController(), directions.actionId, directions.arguments)
        }
        dialog.show()
    }
}
