package com.ixrevan.sns.core.data.model

/**
 * Thrown by the SDK builder when its settings are invalid; the message names each error.
 */
class InvalidConfigException(val errors: List<String>) : Exception(errors.joinToString("; "))
