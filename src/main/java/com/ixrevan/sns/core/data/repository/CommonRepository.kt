/*
 * Declares the session-level server reads. The implementation keeps the config, the applicant and
 * the integration settings in memory, so repeated calls mostly skip the network unless a force
 * flag is passed.
 */
package com.ixrevan.sns.core.data.repository

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.SNSSDKState
import java.util.Locale

/**
 * Session-wide data from the server: configuration, texts, the applicant and the agreement.
 */
interface CommonRepository {

    /** The configuration of the flow (or of the default SDK init); cached unless [force]. */
    suspend fun fetchConfig(flowName: String?, force: Boolean): AppConfig

    /** The cached configuration, fetched on first use. */
    suspend fun getAppConfig(flowName: String?): AppConfig

    /** Server texts for the current language: `{"strings": {key: text}, "dictionaries": {name: {key: text}}}`. */
    suspend fun getMessages(): Map<String, Any>

    /** Cached unless [force]. */
    suspend fun getApplicant(applicantId: String, force: Boolean = false): Applicant

    /**
     * Stores the applicant's language on the server; the implementation also updates its cached
     * applicant when the ids match.
     */
    suspend fun updateApplicantLanguage(applicantId: String, language: String)

    /** The client integration settings; they hold `geoIpCountry`, the country of the caller's IP. */
    suspend fun getGeoIp(): Any?

    suspend fun getAgreement(): Agreement

    /**
     * The locale whose language is sent with config and message requests.
     */
    fun getLocale(): Locale

    fun setSdkState(state: SNSSDKState)
}
