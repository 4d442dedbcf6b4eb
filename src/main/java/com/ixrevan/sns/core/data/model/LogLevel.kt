/*
 * Gives the level of a service log entry; only errors exist.
 */
package com.ixrevan.sns.core.data.model

/**
 * Level of a service log entry; [value] is the path segment of the log request.
 */
enum class LogLevel(val value: String) {
    Error("error")
}
