package app.latex

/** A step's cleaned text. */
class LatexText(val text: String)

/**
 * Turns \( ... \) into $...$ and \[ ... \] into $$...$$, the delimiters the renderer knows.
 */
object MathDelimiterConverter {
    @JvmStatic
    fun process(text: String): LatexText = LatexText(
        text.replace(Regex("\\\\\\[([\\s\\S]*?)\\\\]")) { "$$" + it.groupValues[1].trim() + "$$" }
            .replace(Regex("\\\\\\(([\\s\\S]*?)\\\\\\)")) { "$" + it.groupValues[1].trim() + "$" }
    )
}
