/*
 * MessageAdapter calls these from a model reply's buttons and menus and passes the message or the
 * parsed parts of its text.
 */
package com.norrania.gemmy.adapter

import com.norrania.gemmy.data.Messages

/**
 * What a chat message row offers: copy, share, read aloud (and its playback controls), the
 * image's save and options, exports of a reply's document, slides or table, the conversation
 * dialog and regenerating a reply.
 */
interface MessageActionListener {
    fun shareMessage(message: Messages)
    fun copyMessage(message: Messages)
    fun stopSpeech()
    /**
     * position is the row's adapter position at the moment of the tap.
     */
    fun speakMessage(message: Messages, position: Int)
    fun togglePlayback()
    /**
     * Receives the seek bar's progress when the user lets go of it.
     */
    fun seekAudio(position: Int)
    fun saveImageToGallery(path: String)
    fun showImageOptions(path: String)
    fun exportDocumentAsPdf(title: String, bodyText: String)
    fun exportDocumentAsDocx(title: String, bodyText: String)
    /**
     * The slides are passed on as parsed, and their element type is not checked.
     */
    fun exportPresentationAsPptx(title: String, slides: ArrayList<*>)
    fun exportTableAsExcel(title: String, tableMarkdownText: String)
    fun exportTableAsCsv(title: String, tableMarkdownText: String)
    fun showConversationDialog(message: Messages)
    fun regenerateResponse(message: Messages)
}
