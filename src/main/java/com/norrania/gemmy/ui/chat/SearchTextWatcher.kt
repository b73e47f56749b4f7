/*
 * Reacts only in afterTextChanged. In modes 0 and 1 it scans every message for each
 * case-insensitive occurrence of the query and stores (message index, offset) pairs in the
 * fragment's searchMatches. It then hands the query to the adapter for highlighting and moves to
 * the first hit. Any other mode filters a SearchAdapter's fullList into activeList by chat title
 * or message text. searchMatches and searchIndex belong to the fragment, and searchIndex -1 means
 * no current match. Modes 0 and 1 expect R.id.searchCount inside view, and target must match the
 * mode or the cast throws.
 */
package com.norrania.gemmy.ui.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.SearchAdapter
import com.norrania.gemmy.data.ChatModel
import app.latex.SegmentSplitter

// mode 0: search in ChatFragment, mode 1: search in SavedChatFragment, else: filter the chat list.
class SearchTextWatcher(
    val view: View,
    val target: Any,
    val mode: Int
) : TextWatcher {
    private fun noOp1(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    private fun noOp2(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    private fun noOp3(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    private fun noOp4(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    private fun noOp5(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    private fun noOp6(start: Int, before: Int, count: Int, text: CharSequence) {
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val chat = target as ChatFragment
                // A null Editable counts as an empty string, so it takes the blank branch.
                val s = editable?.toString() ?: ""

                val countView = view.findViewById<TextView>(R.id.searchCount)
                val matches = chat.searchMatches
                // Old matches and the selection are cleared before either branch, so no stale
                // position survives a new query.
                matches.clear()
                chat.searchIndex = -1

                // A blank query, including one that is only whitespace, clears the counter and the
                // highlighting.
                if (s.isBlank()) {
                    countView.text = ""
                    chat.messageAdapter?.let {
                        it.searchQuery = null
                        it.notifyDataSetChanged()
                    }
                } else {
                    val query = s.lowercase()
                    val messages = chat.viewModel.chatMessages
                    messages.forEachIndexed { index, msg ->
                        val text = SegmentSplitter.stripMarkdown(msg.text).lowercase()
                        var start = 0
                        while (true) {
                            val found = text.indexOf(query, start)
                            if (found < 0) break
                            matches.add(Pair(index, found))
                            // The search resumes after the whole match, so matches never overlap:
                            // "aa" in "aaaa" gives offsets 0 and 2, not 0, 1 and 2.
                            start = found + query.length
                        }
                    }

                    chat.messageAdapter?.let {
                        // The adapter receives the query in its original case.
                        // notifyDataSetChanged rebinds every row so the highlights refresh.
                        it.searchQuery = if (s.isBlank()) null else s
                        it.notifyDataSetChanged()
                    }
                    if (matches.isNotEmpty()) {
                        chat.searchIndex = 0
                        // The counter is 1-based, so the first of 3 matches shows "1/3".
                        countView.text = "1/${matches.size}"
                        // searchIndex is set to 0 before the jump, so the jump targets the first
                        // pair.
                        chat.jumpToSearchMatch(view)
                    } else {
                        countView.text = "0/0"
                    }
                }
            }

            1 -> {
                val saved = target as SavedChatFragment
                val s = editable?.toString() ?: ""

                val countView = view.findViewById<TextView>(R.id.searchCount)
                val matches = saved.searchMatches
                matches.clear()
                saved.searchIndex = -1

                if (s.isBlank()) {
                    countView.text = ""
                    saved.chatAdapter?.let {
                        it.searchQuery = null
                        it.notifyDataSetChanged()
                    }
                } else {
                    val query = s.lowercase()
                    val messages = saved.messages
                    messages.forEachIndexed { index, msg ->
                        val text = SavedChatFragment.cleanText(msg.text).lowercase()
                        var start = 0
                        while (true) {
                            val found = text.indexOf(query, start)
                            if (found < 0) break
                            matches.add(Pair(index, found))
                            start = found + query.length
                        }
                    }

                    saved.chatAdapter?.let {
                        it.searchQuery = if (s.isBlank()) null else s
                        it.notifyDataSetChanged()
                    }
                    if (matches.isNotEmpty()) {
                        saved.searchIndex = 0
                        countView.text = "1/${matches.size}"
                        // Scrolls to matches[0], the same as mode 0 does through its own fragment
                        // method.
                        saved.scrollToSearchMatch(view)
                    } else {
                        countView.text = "0/0"
                    }
                }
            }

            else -> {
                val s = editable?.toString() ?: ""

                val adapter = target as SearchAdapter
                val originalList = adapter.fullList

                // A blank query restores a copy of the full list, so activeList never aliases
                // fullList.
                val newFilteredList = if (s.isBlank()) {
                    ArrayList(originalList)
                } else {
                    val lowerCaseQuery = s.lowercase()
                    val filteredList = mutableListOf<ChatModel>()
                    for (chat in originalList) {

                        // Both sides are lowercased first, which makes this contains
                        // case-insensitive. Message bodies are matched on raw text here, with no
                        // markdown stripping.
                        val titleMatch = chat.title.lowercase().contains(lowerCaseQuery, false)

                        // The title is checked first. any stops at the first matching message, and
                        // each chat is added at most once.
                        if (titleMatch || chat.messages.any { message ->
                                message.text.lowercase().contains(lowerCaseQuery, false)
                            }) {
                            filteredList.add(chat)
                        }
                    }
                    ArrayList(filteredList)
                }
                adapter.activeList = newFilteredList
                adapter.notifyDataSetChanged()

                // Visibility uses length rather than isBlank, so whitespace-only input shows the
                // view while the list holds every chat.
                view.visibility = if (s.length > 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
