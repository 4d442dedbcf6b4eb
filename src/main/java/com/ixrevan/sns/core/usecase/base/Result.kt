/*
 * Either-style result; using Nothing lets Success and Failure fit any error or value type.
 */
package com.ixrevan.sns.core.usecase.base

/**
 * Outcome of a use case: [Success] carries the value, [Failure] the error, both as `value`.
 */
sealed class Result<out E, out V> {
    data class Success<out V>(val value: V) : Result<Nothing, V>()
    data class Failure<out E>(val value: E) : Result<E, Nothing>()
}
