/*
 * Key-based text source; the error call adapter reads its error-code texts through one.
 */
package com.ixrevan.sns.core.common

/**
 * Text for a string key, or null when the key is unknown.
 */
interface StringProvider {
    fun getText(resourceKey: String): CharSequence?
}
