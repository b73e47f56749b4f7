/*
 * Lets a screen receive a PromptBoxe once it finishes loading.
 */
package com.norrania.gemmy.adapter

import com.norrania.gemmy.data.PromptBoxe

/** Told when a prompt's details have loaded. */
interface PromptClickListener {
    fun onPromptLoaded(boxe: PromptBoxe)
}
