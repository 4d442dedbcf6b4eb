/*
 * Adds an Authorization header to each request, reading the token from the store at send time.
 */
package com.ixrevan.sns.core.data.network.interceptor

import com.ixrevan.sns.core.ValueStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the session's current access token as a bearer token.
 */
internal class AccessTokenInterceptor(
    private val tokenStore: ValueStore<String>
) : Interceptor {

    /**
     * header replaces any Authorization value the request already had. The token is read again for
     * every request, so a renewed one takes effect on the next call.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", "Bearer ${tokenStore.get()}")
                .build()
        )
}
