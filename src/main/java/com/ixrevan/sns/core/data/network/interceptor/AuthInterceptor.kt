/*
 * Adds identity headers to every outgoing request: the device id always, and the applicant id only
 * once it is non-empty. Calls made before an applicant is known therefore carry just the device
 * id.
 */
package com.ixrevan.sns.core.data.network.interceptor

import com.ixrevan.sns.core.data.storage.SettingsStorage
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Identifies the device, and the applicant once known, on every request.
 */
internal class AuthInterceptor(
    private val settings: SettingsStorage
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-Device-Id", settings.deviceId)
        settings.applicantId.takeIf { it.isNotEmpty() }?.let { request.header("X-Applicant-Id", it) }
        return chain.proceed(request.build())
    }
}
