/*
 * Declares the operations on one applicant's own records, each taking the applicant id explicitly.
 * The implementation caches only the document list. checkCode, uploadApplicantData, uploadFile and
 * deleteImage drop that cache, so the next getDocuments reflects the change.
 */
package com.ixrevan.sns.core.data.source.applicant

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import java.io.File

/**
 * The applicant's own data on the server: required documents, review, uploads and the
 * phone/e-mail verification codes.
 */
interface ApplicantRepository {

    /** The required documents, cached unless [force]. */
    suspend fun getDocuments(applicantId: String, force: Boolean): List<Document>

    /**
     * Always read from the server; the review is not cached.
     */
    suspend fun getApplicantReview(applicantId: String): Applicant.Review

    /** Asks the server to send a code to [identifier] ("email" or "phone" by [identifierType]). */
    suspend fun requestCode(applicantId: String, identifierType: String, identifier: String): RequestCodeResponse

    /**
     * Submits the code the applicant typed for [verificationId]; the implementation clears the
     * cached documents afterwards.
     */
    suspend fun checkCode(applicantId: String, verificationId: String, code: String): RequestCodeResponse

    /**
     * Stores edited applicant data; [requiredFields] and [optionalFields] name the known values the
     * applicant cleared.
     */
    suspend fun uploadApplicantData(
        applicantId: String,
        fields: Map<String, Any?>,
        requiredFields: List<String>?,
        metadata: List<Metavalue>,
        optionalFields: List<String>?
    )

    /** Uploads a captured picture or video with its [metadata]; returns the new image id. */
    suspend fun uploadFile(applicantId: String, file: File, metadata: Map<String, String>): String

    /**
     * Removes one uploaded image of the applicant by its id.
     */
    suspend fun deleteImage(applicantId: String, imageId: String)
}
