package app.latex

/**
 * Wraps a \begin{...}...\end{...} environment that stands outside any $$ block in $$ so it renders
 * as display math.
 */
object LatexEnvironmentFixer {
    private val environment = Regex("(\\$\\$[\\s\\S]*?\\$\\$)|(\\\\begin\\{(\\w+\\*?)}[\\s\\S]*?\\\\end\\{\\3})")

    @JvmStatic
    fun process(text: String): LatexText = LatexText(
        environment.replace(text) { if (it.groupValues[1].isNotEmpty()) it.value else "$$" + it.value + "$$" }
    )
}
