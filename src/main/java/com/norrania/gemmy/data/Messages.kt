/*
 * A value class for one message row. The defaults let callers give only what a bubble needs, and
 * equality and copy come from the data class.
 */
package com.norrania.gemmy.data

import android.content.Context

/**
 * One chat bubble as shown and as stored in the Messages table. Parameters keep the column
 * order ChatDatabaseHelper reads them in; everything after text may be left out.
 */
data class Messages(
    val id: Long,
    val chatId: Long,
    val text: String,
    val imagePath1: String? = null,
    val imagePath2: String? = null,
    val pdfName: String? = null,
    val isSentByUser: Boolean = false,
    val isHidden: Boolean = false,
    val isTextHidden: Boolean = false,
    val groundingSources: List<GroundingSource>? = null,
    val modelLabel: String? = null,
    val extraImagePaths: String? = null
) {
    /**
     * A bubble that is only shown, never stored (a saved chat's error line): its lines become the
     * text and its position in the list becomes its id.
     */
    constructor(context: Context, lines: List<String>, isSentByUser: Boolean, position: Int, isTransient: Boolean, type: Int) :
        this(position.toLong(), 0L, lines.joinToString("\n"), isSentByUser = isSentByUser)

    companion object {
        // The type code for error bubbles, one of the values the display-only constructor takes as
        // type.
        const val TYPE_ERROR = 1
    }
}
