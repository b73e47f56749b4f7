/*
 * Works one line at a time. The heading mark and list dash are rewritten first, then appendInline
 * copies the line while turning inline marks into spans, and heading lines finally get bold and a
 * larger size across the whole line. Marks that span two lines are never matched and stay as
 * typed.
 */
package latex

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan

/**
 * Renders a reply's Markdown as styled text: headings, **bold**, *italic* and `code` get their
 * style and lose their marks, list dashes become bullets. [context] is unused.
 */
fun markdownToSpannable(context: Any?, markdown: String): Spanned {
    val out = SpannableStringBuilder()
    for ((index, raw) in markdown.lines().withIndex()) {
        // A newline goes before every line but the first, so the output keeps the input's line
        // count.
        if (index > 0) out.append('\n')
        var line = raw
        val heading = Regex("^#{1,6}\\s+").find(line)
        if (heading != null) line = line.substring(heading.range.last + 1)
        // The "**" check keeps a bold line like "**Note**" from turning into a bullet. "* item"
        // still passes because it starts with "* ".
        if (Regex("^\\s*[-*]\\s+").containsMatchIn(line) && !line.trim().startsWith("**")) {
            // The indent is kept, so "  - item" becomes "  • item".
            line = line.replaceFirst(Regex("^(\\s*)[-*]\\s+"), "$1\u2022 ")
        }
        val start = out.length
        appendInline(out, line)
        if (heading != null) {
            // The spans start at the offset recorded before this line, so earlier output is not
            // styled.
            out.setSpan(StyleSpan(Typeface.BOLD), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            out.setSpan(RelativeSizeSpan(1.15f), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return out
}

/**
 * Bold is captured in group 1, italic in group 2 and code in group 3. A single star opens italics
 * only when it is not after a star or word character and not before a space, so "2*3*4" stays
 * plain.
 */
private val inline = Regex("\\*\\*(.+?)\\*\\*|(?<![*\\w])\\*(?!\\s)(.+?)(?<!\\s)\\*(?!\\*)|`([^`]+)`")

private fun appendInline(out: SpannableStringBuilder, line: String) {
    var last = 0
    for (m in inline.findAll(line)) {
        // Text before the match is copied as is. Then only the inner group is appended, which
        // drops the marks.
        out.append(line, last, m.range.first)
        val start = out.length
        val (text, span) = when {
            m.groups[1] != null -> m.groupValues[1] to StyleSpan(Typeface.BOLD)
            m.groups[2] != null -> m.groupValues[2] to StyleSpan(Typeface.ITALIC)
            else -> m.groupValues[3] to TypefaceSpan("monospace")
        }
        out.append(text)
        out.setSpan(span, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        last = m.range.last + 1
    }
    // Appends the tail after the last match, or the whole line when nothing matched.
    out.append(line, last, line.length)
}
