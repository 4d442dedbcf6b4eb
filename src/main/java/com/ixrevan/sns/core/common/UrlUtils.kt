/*
 * URL and blank-string checks; isValidUrl rejects anything OkHttp cannot parse as an http or https
 * url.
 */
package com.ixrevan.sns.core.common

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object UrlUtils {

    /**
     * True for an absolute http or https url, which is what Retrofit accepts as a base url.
     */
    fun isValidUrl(url: String): Boolean = url.toHttpUrlOrNull() != null

    /**
     * True when the value is present and not blank.
     */
    fun isSpecified(value: String?): Boolean = !value.isNullOrBlank()
}
