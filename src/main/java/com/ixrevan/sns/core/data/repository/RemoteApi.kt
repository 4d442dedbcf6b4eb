/*
 * Declares the Retrofit endpoints behind the SDK: translated messages, integration and agreement
 * settings, SDK initialization, applicants and applicant actions. Each is a suspend function, so
 * callers await the parsed body from a coroutine, and a non-success HTTP status surfaces as an
 * exception.
 */
package com.ixrevan.sns.core.data.repository

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.SdkConf
import com.ixrevan.sns.core.data.model.remote.ApplicantLanguage
import com.ixrevan.sns.core.data.model.remote.RemoteAction
import com.ixrevan.sns.core.data.model.remote.RemoteConfig
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RemoteApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL; unslashed paths are appended to that base path.
     */
    @GET("/resources/msdk/i18n")
    suspend fun getI18nMessages(
        @Query("lang") lang: String
    ): Map<String, Any>

    @GET("resources/sdkIntegrations/-/clientIntegrationSettings")
    suspend fun getClientIntegrationSettings(): Map<String, Any>

    @POST("resources/sdkIntegrations/msdkInit")
    suspend fun initMsdk(
        @Body sdkConf: SdkConf,
        @Query("lang") lang: String
    ): RemoteConfig

    /**
     * The flow variant puts the flow name in the path and sends no SdkConf body.
     */
    @POST("resources/sdkIntegrations/flows/{flowName}/msdkInit")
    suspend fun initMsdkForFlow(
        @Path("flowName") flowName: String,
        @Query("lang") lang: String
    ): RemoteConfig

    @PATCH("resources/applicants")
    suspend fun updateApplicantLanguage(
        @Body body: ApplicantLanguage
    ): ListApplicantsResponse

    @POST("resources/applicants/{applicantId}/agreement")
    suspend fun submitAgreement(
        @Path("applicantId") applicantId: String,
        @Body agreement: Agreement
    ): Applicant?

    @GET("resources/applicants/{applicantId}/one")
    suspend fun getApplicant(
        @Path("applicantId") applicantId: String
    ): ListApplicantsResponse.Data.Item

    /**
     * Root-relative like the i18n call, so any base URL path is dropped here too.
     */
    @GET("/resources/sdkIntegrations/agreement")
    suspend fun getAgreementSettings(): Agreement

    @GET("resources/applicantActions/{actionId}/one")
    suspend fun getApplicantAction(@Path("actionId") actionId: String): RemoteAction?
}
