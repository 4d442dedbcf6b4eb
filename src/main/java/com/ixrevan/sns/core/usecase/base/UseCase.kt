/*
 * Base for use cases whose run returns the value directly, with no Result wrapper.
 */
package com.ixrevan.sns.core.usecase.base

/**
 * A use case that returns its result directly and lets exceptions reach the caller.
 */
abstract class UseCase<out Type, in Params> {
    protected abstract suspend fun run(params: Params): Type
}
