/*
 * Shows the bundled edit shortcuts in a two-column grid, with a back button. The shortcuts are
 * parsed from a raw JSON array into EditShortcuts and submitted to the adapter, and each tapped
 * item is passed to an ActionDispatcher built from this fragment.
 */
package com.norrania.gemmy.ui.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dispatch.ActionDispatcher
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.EditShortcutsAdapter
import com.norrania.gemmy.data.EditShortcuts

/** All edit shortcuts; a tap opens the shortcut's detail sheet. */
class ExploreImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_explore_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pops one entry off the navigation back stack.
        view.findViewById<View>(R.id.exploreImageBack).setOnClickListener { findNavController().popBackStack() }
        val list = view.findViewById<RecyclerView>(R.id.exploreImageShortcuts)
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = EditShortcutsAdapter { ActionDispatcher(this, 10).invoke(it) }.apply {
            // The file is parsed synchronously while the view is created, so a malformed file
            // throws here.
            submitList(resources.openRawResource(R.raw.edit_shortcuts).reader().use { Gson().fromJson(it, Array<EditShortcuts>::class.java) }.toList())
        }
    }
}
