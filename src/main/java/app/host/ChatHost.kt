/*
 * Implementers get these two calls around each reply: started first, then finished.
 */
package app.host

/**
 * The screen that hosts a chat's message list: told when a reply starts and stops typing out.
 */
interface ChatHost {
    fun onTypingStarted()
    fun onTypingFinished()
}
