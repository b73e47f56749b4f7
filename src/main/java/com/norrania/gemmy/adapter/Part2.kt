/*
 * Holds one piece of content with LaTeX, HTML and display flags; it prints itself under the name
 * Part.
 */
package com.norrania.gemmy.adapter

data class Part2(
    val content: String,
    val isLatex: Boolean = false,
    val isHtml: Boolean = false,
    val isDisplay: Boolean = false
) {
    override fun toString(): String =
        "Part(content=$content, isLatex=$isLatex, isHtml=$isHtml, isDisplay=$isDisplay)"
}
