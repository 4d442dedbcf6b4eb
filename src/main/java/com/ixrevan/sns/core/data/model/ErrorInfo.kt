/*
 * Lists the kinds of error an error screen can show. Each may carry the exception behind it;
 * Cancelled carries none.
 */
package com.ixrevan.sns.core.data.model

import java.io.Serializable

/**
 * The error an error screen shows; passed in fragment arguments, hence Serializable.
 */
sealed class ErrorInfo : Serializable {
    object Cancelled : ErrorInfo()
    data class RetryError(val exception: Exception? = null) : ErrorInfo()
    data class RejectedError(val exception: Exception? = null) : ErrorInfo()
    data class Failure(val exception: Exception? = null) : ErrorInfo()
}
