/*
 * Timber tree types the SDK accepts from the host; the no-op one discards every message.
 */
package com.ixrevan.sns.core.common

import timber.log.Timber

/**
 * A log sink the host app may hand to the SDK.
 */
abstract class LogTree : Timber.Tree()

/**
 * Drops every message; the default when the host gives no tree.
 */
class NoOpLogTree : LogTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = Unit
}
