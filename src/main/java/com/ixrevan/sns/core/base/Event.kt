package com.ixrevan.sns.core.base

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
open class Event<out T>(private val content: T) {

    private var handled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? = if (handled) {
        null
    } else {
        // Marked before returning, so every later call returns null.
        handled = true
        content
    }
}
