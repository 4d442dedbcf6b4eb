/*
 * Contract for sending one log entry, given its level and parameters.
 */
package com.ixrevan.sns.core.data.logging

import com.ixrevan.sns.core.data.model.LogLevel
import com.ixrevan.sns.core.data.model.LogParams

internal interface ServiceLogSource {
    suspend fun send(level: LogLevel, params: LogParams)
}
