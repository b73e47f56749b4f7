/*
 * Reuses ExportBlock for the title and body, and additionally splits the body into slides.
 */
package app.latex

/**
 * Finds the [PRESENTATION]title: ...---SLIDE: ...[/PRESENTATION] block of a reply, with its slides
 * as (title, bullet lines) pairs.
 */
object TableParser {

    class Presentation(val title: String, val body: String, val slides: ArrayList<TableRow>)

    class Result(val text: String, val presentation: Presentation?)

    @JvmStatic
    fun parse(text: String): Result {
        val block = ExportBlock.find(text, "PRESENTATION") ?: return Result(text, null)
        return Result(block.rest, Presentation(block.title, block.body, slides(block.body)))
    }

    /** "SLIDE: title" lines start slides; the lines under one are its points. */
    @JvmStatic
    fun slides(body: String): ArrayList<TableRow> {
        val slides = ArrayList<TableRow>()
        // Splits at each line that starts with optional whitespace and then "SLIDE:". drop(1)
        // discards whatever came before the first slide.
        for (chunk in body.split(Regex("(?m)^\\s*SLIDE:")).drop(1)) {
            val lines = chunk.trim().lines()
            // "SLIDE: Intro\n- Goal\n\n- Plan" gives TableRow("Intro", "Goal\nPlan"). Blank lines
            // go, and only a "- " with its space is stripped.
            val points = lines.drop(1).map { it.trim().removePrefix("- ").trim() }.filter { it.isNotEmpty() }
            slides.add(TableRow(lines.first().trim(), points.joinToString("\n")))
        }
        return slides
    }
}
