/*
 * Bounces one typing-indicator dot each time it is run.
 */
package com.norrania.gemmy.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/** Starts the typing dot's bounce after its delay (dot 2 or dot 3 of the typing indicator). */
class DelayedAnimateRunnable(private val dot: View, private val index: Int) : Runnable {
    /**
     * Moves the dot up 20 pixels over 500 ms, then back, and repeats forever; every run starts
     * another animator on the same view.
     */
    override fun run() {
        ObjectAnimator.ofFloat(dot, "translationY", -20f).apply {
            duration = 500L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }
}
