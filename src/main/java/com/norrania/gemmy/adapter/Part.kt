/*
 * Text segment flagged as LaTeX, HTML or display; all flags default false.
 */
package com.norrania.gemmy.adapter

data class Part(
    val content: String,
    val isLatex: Boolean = false,
    val isHtml: Boolean = false,
    val isDisplay: Boolean = false

)
