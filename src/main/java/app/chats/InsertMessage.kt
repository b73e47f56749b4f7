package app.chats

/**
 * Kotlin callers' form of [ChatDatabaseHelper.insertMessage]: named arguments and defaults, in the
 * order the positional callers use (isHidden, which they never pass, last).
 */
fun ChatDatabaseHelper.insertMessage(
    chatId: Long,
    text: String,
    imagePath1: String? = null,
    imagePath2: String? = null,
    pdfName: String? = null,
    isSentByUser: Boolean = false,
    isTextHidden: Boolean = false,
    groundingSources: String? = null,
    extraImagePaths: String? = null,
    modelLabel: String? = null,
    isHidden: Boolean = false
): Long = insertMessage(chatId, text, imagePath1, imagePath2, pdfName, isSentByUser, isHidden, isTextHidden, groundingSources, extraImagePaths, modelLabel)
