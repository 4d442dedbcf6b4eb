package com.ixrevan.sns.core.data.model

/**
 * Errors the SDK reports, as exceptions; [Error] is also what the host's EventBus receives.
 */
sealed class SdkEvent(message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /** The server refused a request and said why ([description]); [errorCode] is its own code. */
    class ApiError(val code: Int, val errorCode: Int?, val description: String?) :
        SdkEvent("HTTP $code: $description")

    /** The server answered with an error it did not describe. */
    class GenericError(val code: Int) : SdkEvent("HTTP $code")

    /** The server could not be reached. */
    class NetworkError(cause: Throwable) : SdkEvent(cause.message, cause)

    /** A request failed in some other way, e.g. an unreadable answer. */
    class ThrowableError(cause: Throwable) : SdkEvent(cause.message, cause)

    /** An exception from the SDK's own code, wrapped by a use case. */
    class WrappedError(cause: Exception) : SdkEvent(cause.message, cause)

    /** The SDK could not start. */
    class Error(val exception: Exception) : SdkEvent(exception.message, exception)
}
