/*
 * Says whether the flow was cancelled or ended with an error, which may carry no exception.
 */
package com.ixrevan.sns.core.data.model

/**
 * How the SDK's flow ended, handed to `SNSAppActivity.finishWithResult`.
 */
sealed class ScreenResult {
    class Cancelled : ScreenResult() {
        override fun toString() = "Cancelled"
    }

    data class ErrorResult(val exception: Exception?) : ScreenResult()
}
