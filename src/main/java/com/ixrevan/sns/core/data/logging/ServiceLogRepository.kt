/*
 * Sends a log entry by passing the level's value and the params converted with asMap to the remote
 * API.
 */
package com.ixrevan.sns.core.data.logging

import com.ixrevan.sns.core.data.model.LogLevel
import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.asMap

internal class ServiceLogRepository(
    private val remote: ServiceLogApi
): ServiceLogSource {

    override suspend fun send(level: LogLevel, params: LogParams) {
        remote.postLog(level.value, params.asMap())
    }
}
