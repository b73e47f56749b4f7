/*
 * Matching is case-insensitive and lazy, and only the first block counts. "Look [IMAGE] a cat
 * [/IMAGE] here" gives prompt "a cat" and content "Look  here", with the inner double space kept.
 */
package app.latex

/**
 * Splits a model reply into the text to show and the image prompt of its [IMAGE]...[/IMAGE] block.
 */
object ContentParser {

    class Result(val imagePrompt: String?, val detectedContent: String?)

    private val imageBlock = Regex("\\[IMAGE]([\\s\\S]*?)\\[/IMAGE]", RegexOption.IGNORE_CASE)

    /** Without a block the prompt is null and the whole reply is the content. */
    @JvmStatic
    fun parse(response: String): Result {
        val match = imageBlock.find(response) ?: return Result(null, response)
        /**
         * An empty block is still removed from the content, but it yields a null prompt.
         */
        val prompt = match.groupValues[1].trim().ifEmpty { null }
        return Result(prompt, response.removeRange(match.range).trim())
    }
}
