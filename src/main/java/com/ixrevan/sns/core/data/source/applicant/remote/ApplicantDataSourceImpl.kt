/*
 * Talks to the applicant endpoints. Most methods forward to the Retrofit service, wrapping their
 * arguments into the small JSON bodies it expects. uploadFile builds and runs its own OkHttp
 * multipart request on Dispatchers.IO, because execute blocks the thread. Upload failures come
 * back as SDK errors: NetworkError for I/O failures, GenericError for a non-success HTTP code, and
 * ThrowableError when no image id is returned.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Remote applicant data: JSON requests through [service]; file uploads as multipart requests sent
 * with [client] to [baseUrl].
 */
internal class ApplicantDataSourceImpl(
    private val service: ApplicantService,
    private val client: OkHttpClient,
    private val baseUrl: String
) {

    /**
     * The endpoint answers with a list item; only its applicant is kept.
     */
    suspend fun getApplicant(applicantId: String): Applicant = service.getApplicant(applicantId).applicant

    suspend fun getRequiredDocs(applicantId: String): RequiredDocsResponse = service.getRequiredDocs(applicantId)

    suspend fun requestCode(applicantId: String, identifierType: String, identifier: String): RequestCodeResponse =
        service.requestCode(applicantId, mapOf("identifierType" to identifierType, "identifier" to identifier))

    suspend fun checkCode(applicantId: String, verificationId: String, code: String): RequestCodeResponse =
        service.checkCode(applicantId, verificationId, mapOf("code" to code))

    suspend fun uploadData(applicantId: String, body: Map<String, Any?>) = service.uploadData(applicantId, body)

    suspend fun deleteImage(applicantId: String, imageId: String) = service.deleteImage(applicantId, imageId)

    /**
     * Posts parts "metadata" (JSON) and "content" (the file); the answer is `{"imageId": …}`.
     */
    suspend fun uploadFile(applicantId: String, file: File, metadata: Map<String, String>): String =
        withContext(Dispatchers.IO) {
            // One Gson instance both writes the metadata part and parses the answer.
            val gson = Gson()
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("metadata", gson.toJson(metadata))
                .addFormDataPart("content", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                .build()
            // baseUrl is joined with no separator, so it has to end with a slash.
            val request = Request.Builder()
                .url("${baseUrl}resources/applicants/$applicantId/info/idDoc")
                .post(body)
                .build()
            // Only IOExceptions, such as a failed connection or a timeout, become NetworkError;
            // anything else thrown by the call propagates unchanged.
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                throw SdkEvent.NetworkError(e)
            }
            // use closes the response on every path, including the throws below.
            response.use {
                val text = it.body?.string().orEmpty()
                if (!it.isSuccessful) throw SdkEvent.GenericError(it.code)
                // An empty body parses to null and, like an answer without imageId, ends in
                // ThrowableError.
                gson.fromJson(text, JsonObject::class.java)?.get("imageId")?.asString
                    ?: throw SdkEvent.ThrowableError(IllegalStateException("No image id in the answer"))
            }
        }
}
