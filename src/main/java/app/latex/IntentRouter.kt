/*
 * Every check is a keyword test on lowercased text, with no model call. A text can match several
 * checks at once; "pdf", for instance, counts as both a document intent and a direct-file word.
 * The marker checks also accept the literal tags a reply carries, as plain substrings in any case.
 */
package app.latex

import android.content.Context

/**
 * Reads what a message asks for from its wording: a web search, a document, table or
 * presentation (and whether the user asked for the file outright), or an image; and whether a
 * model reply already carries an export block.
 */
class IntentRouter(val context: Context) {

    /**
     * The keywords are lowercase and matched between word boundaries, so "now" matches "what's on
     * now?" but not "know" or "snowy". "photo" does not match "photos". Phrases such as "look up"
     * need that exact spacing.
     */
    private fun has(text: String, words: List<String>): Boolean {
        val lower = text.lowercase()
        return words.any { Regex("\\b" + Regex.escape(it) + "\\b").containsMatchIn(lower) }
    }

    fun needsGrounding(text: String) = has(text, listOf(
        "latest", "today", "news", "current", "currently", "now", "recent", "weather", "price", "search",
        "look up", "this week", "yesterday", "score", "stock"))

    fun isDocumentIntent(text: String) = has(text, listOf(
        "letter", "resume", "cv", "essay", "report", "article", "contract", "proposal", "memo", "invitation",
        "document", "pdf", "word", "docx"))

    /**
     * The tag test is a plain substring check, so "[document]" anywhere counts, even inside other
     * text.
     */
    fun hasDocumentMarker(text: String) = text.contains("[DOCUMENT]", ignoreCase = true) ||
        has(text, listOf("word or pdf", "pdf file", "word file"))

    fun isTableIntent(text: String) = has(text, listOf(
        "table", "spreadsheet", "excel", "xlsx", "csv", "budget", "schedule", "timetable", "invoice",
        "inventory", "tracker", "planner"))

    fun hasTableMarker(text: String) = text.contains("[TABLE]", ignoreCase = true) ||
        has(text, listOf("excel or csv", "excel file", "csv file"))

    fun isPresentationIntent(text: String) = has(text, listOf(
        "presentation", "slides", "slideshow", "pitch deck", "powerpoint", "pptx", "deck"))

    fun hasPresentationMarker(text: String) = text.contains("[PRESENTATION]", ignoreCase = true) ||
        has(text, listOf("powerpoint file"))

    fun isImageIntent(text: String) = has(text, listOf(
        "image", "picture", "photo", "draw", "drawing", "illustration", "paint", "sketch", "logo", "wallpaper"))

    /**
     * All three isDirect checks use this one list, so for any text they return the same answer.
     */
    private val fileWords = listOf("download", "file", "export", "save as", "pdf", "docx", "xlsx", "csv", "pptx")

    fun isDirectDocument(text: String) = has(text, fileWords)

    fun isDirectTable(text: String) = has(text, fileWords)

    fun isDirectPresentation(text: String) = has(text, fileWords)
}
