/*
 * Retrofit endpoint posting a string map as a log entry, with the level placed in the URL path.
 */
package com.ixrevan.sns.core.data.logging

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ServiceLogApi {
    @POST("resources/serviceLogger/{type}")
    suspend fun postLog(
        @Path("type") logLevel: String,
        @Body body: Map<String, String>
    )

}
