/*
 * "$ x+1 $" becomes "$x+1$". $$ pairs and math that spans lines are untouched, and four newlines
 * shrink to two.
 */
package app.latex

/**
 * Trims the spaces just inside inline $ ... $ math and keeps at most one blank line in a row.
 */
object LatexSpacingNormalizer {
    @JvmStatic
    fun process(text: String): LatexText = LatexText(
        text.replace(Regex("(?<!\\$)\\$(?!\\$)[ \\t]*([^$\\n]+?)[ \\t]*\\$(?!\\$)")) { "$" + it.groupValues[1] + "$" }
            .replace(Regex("\\n{3,}"), "\n\n")
    )
}
