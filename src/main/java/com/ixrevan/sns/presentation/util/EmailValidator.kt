/*
 * The whole text must match the platform pattern, and it is not trimmed first.
 */
package com.ixrevan.sns.presentation.util

import android.util.Patterns

/**
 * Checks an e-mail address with the platform's address pattern.
 */
internal object EmailValidator {

    fun isValid(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
