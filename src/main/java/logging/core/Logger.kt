/*
 * Thin wrappers that send every call through Timber under one tag. Nothing is logged unless the
 * app has planted a Timber tree.
 */
package logging.core

import timber.log.Timber

/**
 * The SDK's single logger. Everything goes through Timber under one tag, so it reaches whatever
 * trees are planted.
 */
internal object Logger {

    private const val TAG = "SNS"

    fun d(message: String) = Timber.tag(TAG).d(message)

    fun i(message: String) = Timber.tag(TAG).i(message)

    fun e(message: String) = Timber.tag(TAG).e(message)

    fun e(throwable: Throwable) = Timber.tag(TAG).e(throwable)
}
