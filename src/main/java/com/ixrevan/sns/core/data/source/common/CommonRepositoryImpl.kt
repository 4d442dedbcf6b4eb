/*
 * Fetches session data from RemoteApi and caches the configuration, the applicant and the
 * integration settings in volatile fields, so reads from any thread see the latest value. The
 * language is taken from SdkInstanceHolder.locale at call time, and SDK state changes are
 * forwarded to SdkInstanceHolder.
 */
package com.ixrevan.sns.core.data.source.common

import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.model.SdkConf
import com.ixrevan.sns.core.data.model.remote.ApplicantLanguage
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.repository.RemoteApi
import java.util.Locale

/**
 * [CommonRepository] over [RemoteApi], keeping the config, the applicant and the integration
 * settings in memory for the session.
 */
internal class CommonRepositoryImpl(
    private val remote: RemoteApi
) : CommonRepository {

    @Volatile private var config: AppConfig? = null
    @Volatile private var applicant: Applicant? = null
    @Volatile private var integrationSettings: Map<String, Any>? = null

    override suspend fun fetchConfig(flowName: String?, force: Boolean): AppConfig {
        // force = true always goes to the server and replaces the cached config.
        config?.takeUnless { force }?.let { return it }
        val lang = getLocale().language
        // A null or empty flow name uses the default init, with the holder's SdkConf or a fresh
        // SdkConf when none is set.
        val remoteConfig = if (flowName.isNullOrEmpty()) {
            remote.initMsdk(SdkInstanceHolder.conf ?: SdkConf(), lang)
        } else {
            remote.initMsdkForFlow(flowName, lang)
        }
        return remoteConfig.toAppConfig().also { config = it }
    }

    override suspend fun getAppConfig(flowName: String?): AppConfig = fetchConfig(flowName, false)

    override suspend fun getMessages(): Map<String, Any> = remote.getI18nMessages(getLocale().language)

    override suspend fun getApplicant(applicantId: String, force: Boolean): Applicant {
        // Example: with applicant "a" cached, getApplicant("a") returns it, while
        // getApplicant("b") or force = true fetches from the server and replaces the cache.
        applicant?.takeIf { !force && it.id == applicantId }?.let { return it }
        return remote.getApplicant(applicantId).applicant.also { applicant = it }
    }

    override suspend fun updateApplicantLanguage(applicantId: String, language: String) {
        remote.updateApplicantLanguage(ApplicantLanguage(applicantId, language))
        // The cached copy gets the new language only if it is this applicant; otherwise the cache
        // is emptied, so the next getApplicant fetches.
        applicant = applicant?.takeIf { it.id == applicantId }?.copy(lang = language)
    }

    /**
     * The first answer is kept for the session; later calls never fetch again.
     */
    override suspend fun getGeoIp(): Any? =
        integrationSettings ?: remote.getClientIntegrationSettings().also { integrationSettings = it }

    override suspend fun getAgreement(): Agreement = remote.getAgreementSettings()

    override fun getLocale(): Locale = SdkInstanceHolder.locale

    override fun setSdkState(state: SNSSDKState) {
        SdkInstanceHolder.setState(state)
    }
}
