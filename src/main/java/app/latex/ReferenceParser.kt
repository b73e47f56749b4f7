/*
 * The parsing is done by ExportBlock, which also serves the TABLE and PRESENTATION parsers, so a
 * change there affects all three.
 */
package app.latex

/**
 * Finds the [DOCUMENT]title: ...---content[/DOCUMENT] block of a reply.
 */
object ReferenceParser {

    class Document(val title: String, val content: String)

    class Result(val text: String, val document: Document?)

    @JvmStatic
    fun parse(text: String): Result {
        val block = ExportBlock.find(text, "DOCUMENT") ?: return Result(text, null)
        return Result(block.rest, Document(block.title, block.body))
    }
}

/** A "[TAG]title: T---body[/TAG]" block and the reply text around it. */
internal class ExportBlock(val title: String, val body: String, val rest: String) {
    companion object {
        fun find(text: String, tag: String): ExportBlock? {
            // The tag goes into the pattern unescaped. The match is case-insensitive and lazy, and
            // only the first block is used.
            val match = Regex("\\[$tag]([\\s\\S]*?)\\[/$tag]", RegexOption.IGNORE_CASE).find(text) ?: return null
            val inner = match.groupValues[1].trim()
            // The first "---" splits header from body. Without one, the whole inner text is the
            // body and the title falls back to the tag.
            val cut = inner.indexOf("---")
            val head = if (cut >= 0) inner.substring(0, cut) else ""
            val body = if (cut >= 0) inner.substring(cut + 3) else inner
            // "[DOCUMENT]Title: Cover Letter---Dear…[/DOCUMENT]" gives the title "Cover Letter".
            // Only "title:" and "Title:" are stripped, so "TITLE:" stays, and an empty header
            // becomes "document".
            val title = head.trim().removePrefix("title:").removePrefix("Title:").trim().ifEmpty { tag.lowercase() }
            // The block is cut out and the remaining text is trimmed at both ends.
            return ExportBlock(title, body.trim(), text.removeRange(match.range).trim())
        }
    }
}
