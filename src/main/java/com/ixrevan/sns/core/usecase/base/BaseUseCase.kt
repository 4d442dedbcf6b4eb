/*
 * Base for use cases that receive the common repository and are called like a function; invoke
 * runs run unless overridden.
 */
package com.ixrevan.sns.core.usecase.base

import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.data.repository.CommonRepository
import timber.log.Timber

/**
 * A use case over the common repository; subclasses catch their errors and return them through
 * [handleError], usually inside a [Result].
 */
abstract class BaseUseCase<in P, out R>(protected val commonRepository: CommonRepository) {

    abstract suspend fun run(params: P): R

    open suspend operator fun invoke(params: P): R = run(params)

    /**
     * Logs the error; errors that are not already SDK errors are wrapped in [SdkEvent.WrappedError].
     */
    protected fun handleError(e: Exception): Exception {
        Timber.e(e)
        // An SdkEvent is returned as it is, so errors are never wrapped twice.
        return e as? SdkEvent ?: SdkEvent.WrappedError(e)
    }
}
