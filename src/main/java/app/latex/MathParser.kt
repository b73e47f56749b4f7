/*
 * Without a block, the text comes back unchanged and table is null; with one, the rest of the text
 * is trimmed.
 */
package app.latex

/**
 * Finds the [TABLE]title: ...---csv[/TABLE] block of a reply.
 */
object MathParser {

    class Table(val title: String, val csv: String)

    class Result(val text: String, val table: Table?)

    @JvmStatic
    fun parse(text: String): Result {
        val block = ExportBlock.find(text, "TABLE") ?: return Result(text, null)
        return Result(block.rest, Table(block.title, block.body))
    }
}
