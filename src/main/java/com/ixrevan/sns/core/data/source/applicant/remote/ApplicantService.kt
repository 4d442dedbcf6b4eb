/*
 * Retrofit description of the JSON applicant endpoints. Each path is relative to the client's base
 * URL and takes the applicant id as a path segment. On a non-2xx answer these suspend functions
 * throw Retrofit's HttpException. Methods with no declared return type succeed on any 2xx answer
 * and ignore its body.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Applicant requests. File uploads do not go through here: ApplicantDataSourceImpl posts them as
 * multipart to `resources/applicants/{applicantId}/info/idDoc`.
 */
internal interface ApplicantService {

    /**
     * Answers with a list item wrapping the applicant; ApplicantDataSourceImpl unwraps it, and
     * ApplicantRepositoryImpl keeps only its review.
     */
    @GET("resources/applicants/{applicantId}/one")
    suspend fun getApplicant(
        @Path("applicantId") applicantId: String
    ): ListApplicantsResponse.Data.Item

    /**
     * `{"<doc type>": {"reviewResult": …, "imageIds": […], "imageReviewResults": {…}} | null}`
     */
    @GET("resources/applicants/{applicantId}/requiredIdDocsStatus")
    suspend fun getRequiredDocs(
        @Path("applicantId") applicantId: String
    ): RequiredDocsResponse

    /**
     * Body `{"identifierType": "email"|"phone", "identifier": …}`.
     */
    @POST("resources/applicants/{applicantId}/verifications")
    suspend fun requestCode(
        @Path("applicantId") applicantId: String,
        @Body body: Map<String, String>
    ): RequestCodeResponse

    /**
     * Body `{"code": …}`; the answer's status tells whether the code was right.
     */
    @POST("resources/applicants/{applicantId}/verifications/{verificationId}/check")
    suspend fun checkCode(
        @Path("applicantId") applicantId: String,
        @Path("verificationId") verificationId: String,
        @Body body: Map<String, String>
    ): RequestCodeResponse

    /**
     * Body `{"fields": {…}, "requiredFields": […], "optionalFields": […], "metadata": [{"key", "value"}]}`.
     */
    @PATCH("resources/applicants/{applicantId}/info")
    suspend fun uploadData(
        @Path("applicantId") applicantId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    )

    /**
     * Deletes one uploaded image, addressed by the id that the multipart upload returned.
     */
    @DELETE("resources/applicants/{applicantId}/images/{imageId}")
    suspend fun deleteImage(
        @Path("applicantId") applicantId: String,
        @Path("imageId") imageId: String
    )
}
