/*
 * "\displaystyle \dfrac{1}{2}" becomes "\frac{1}{2}"; the spaces after a dropped command are
 * dropped too.
 */
package app.latex

/**
 * Drops layout-only commands (\displaystyle, \textstyle) and writes \dfrac and \tfrac as \frac.
 */
object LatexCommandCleaner {
    @JvmStatic
    fun process(text: String): LatexText = LatexText(
        text.replace(Regex("\\\\(displaystyle|textstyle)\\s*"), "")
            .replace(Regex("\\\\[dt]frac"), "\\\\frac")
    )
}
