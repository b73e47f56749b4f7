/*
 * Shows the saved chats from ChatDatabaseHelper in a searchable RecyclerView, and goes back on the
 * back button or on system back. onViewCreated calls setupViews, which reads the chats once and
 * hands them to SearchAdapter, whose list SearchTextWatcher filters as the user types. setupViews
 * also decides whether the backup status icon is shown. The companion helpers escape text and turn
 * a small Markdown subset into HTML, and split a pipe-delimited table row into trimmed cells.
 */
package com.norrania.gemmy.ui.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R
import com.norrania.gemmy.adapter.SearchAdapter
import com.norrania.gemmy.ui.chat.SearchTextWatcher
import app.chats.ChatDatabaseHelper
import dialogs.HistoryItemCallback

class HistoryChatFragment : Fragment() {
    lateinit var overlayer: FrameLayout

    lateinit var dbHelper: ChatDatabaseHelper
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_history_chat, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    fun setupViews(view: View) {
        // Both lateinit fields are assigned here, so they can only be read after onViewCreated has
        // run.
        dbHelper = ChatDatabaseHelper(requireContext())
        overlayer = view.findViewById(R.id.progress_overlay_history)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recy_hist)
        val backButton = view.findViewById<ImageView>(R.id.backBtn)
        val editDialog = view.findViewById<ConstraintLayout>(R.id.edit_dialog)
        // The chat list is read once when the view is built, and this class never reloads it.
        val chatList = dbHelper.listChats()
        val searchInput = view.findViewById<EditText>(R.id.search_input)
        val clearSearch = view.findViewById<ImageView>(R.id.search_clear)
        val syncStatusIcon = view.findViewById<ImageView>(R.id.syncStatusIcon)

        // Determine initial sync status icon visibility
        val isLoggedIn = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.isAnonymous == false
        val isPro = com.norrania.gemmy.services.PurchaseStatus.isBought(requireContext()) ||
                    com.norrania.gemmy.services.PurchaseStatus.isBoughtFromWeb(requireContext())
        // A null user makes isLoggedIn false, because null is not equal to false. The icon can
        // therefore only appear for a non-anonymous account with an app or web purchase and auto
        // backup turned on.
        if (isLoggedIn && isPro) {
            if (com.norrania.gemmy.services.DriveBackupService.isAutoBackupEnabled(requireContext())) {
                syncStatusIcon.visibility = View.VISIBLE
                val lastBackup = requireContext()
                    .getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)
                    .getLong("last_backup_timestamp", 0L)
                // A stored timestamp of 0L, which is also the default when none was written, dims
                // the icon to half alpha; any later time shows it fully.
                syncStatusIcon.alpha = if (lastBackup > 0) 1.0f else 0.5f
            } else {
                syncStatusIcon.visibility = View.GONE
            }
        } else {
            syncStatusIcon.visibility = View.GONE
        }
        syncStatusIcon.setOnClickListener { /* no-op */ }

        val adapter = SearchAdapter(chatList, HistoryItemCallback(view, editDialog, this, recyclerView))

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        searchInput.addTextChangedListener(SearchTextWatcher(clearSearch, adapter, 2))
        clearSearch.setOnClickListener { searchInput.text.clear() }

        backButton.setOnClickListener { findNavController().navigateUp() }
    }

    override fun onStart() {
        super.onStart()
        // viewLifecycleOwner throws when there is no view, so the back callback is only added
        // while a view exists, and it goes away with that view's lifecycle.
        if (view == null) return
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
    }

    companion object {
        /**
         * "&" is replaced first so the "&" inside "&lt;" and "&gt;" is not escaped a second time;
         * "a<b" becomes "a&lt;b".
         */
        fun escapeHtml(str: String) = str
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        fun applyMarkdown(str: String): String {
            // Escaping comes first so the tags added below stay markup, while angle brackets typed
            // by the user are shown as text.
            var formattedText = escapeHtml(str)
            formattedText = Regex("\\*\\*(.+?)\\*\\*").replace(formattedText, "<strong>$1</strong>")
            // This runs after bold, and the lookarounds reject a star that touches another star,
            // so "**a** *b*" ends up as "<strong>a</strong> <em>b</em>".
            formattedText = Regex("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)").replace(
                formattedText, "<em>$1</em>"
            )
            formattedText =
                Regex("~~(.+?)~~").replace(formattedText, "<del>$1</del>")
            // Each pattern is lazy and cannot cross a newline, because . does not match one, so
            // "`a` and `b`" becomes two code spans rather than one.
            formattedText =
                Regex("`(.+?)`").replace(formattedText, "<code class='inline'>$1</code>")
            return formattedText
        }
        /**
         * "| a | b |" is trimmed, loses one outer pipe at each end and splits to ["a", "b"]; an
         * empty cell, as in "|a||b|", stays as "".
         */
        fun splitPipeRow(row: String): List<String> =
            row.trim().removePrefix("|").removeSuffix("|")
                .split("|").map { it.trim() }
    }
}
