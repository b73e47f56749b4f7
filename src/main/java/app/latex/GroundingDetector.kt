/*
 * The match is case-insensitive, even an empty [SEARCH][/SEARCH] counts, and the reply text is
 * never changed.
 */
package app.latex

/**
 * Tells whether a model reply asks for a web search with a [SEARCH]...[/SEARCH] block.
 */
object GroundingDetector {

    private val searchBlock = Regex("\\[SEARCH][\\s\\S]*?\\[/SEARCH]", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun requestsGrounding(response: String): Boolean = searchBlock.containsMatchIn(response)
}
