/*
 * Wraps ApplicantDataSourceImpl and keeps one cached document list, tagged with the applicant id
 * it belongs to. getDocuments fills the cache. checkCode, uploadApplicantData, uploadFile and
 * deleteImage each clear it only after the remote call returns, so a call that throws leaves the
 * old list in place.
 */
package com.ixrevan.sns.core.data.source.applicant

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantDataSourceImpl
import java.io.File

/**
 * [ApplicantRepository] over the remote data source. The documents are cached until a forced
 * read or a change through this repository.
 */
internal class ApplicantRepositoryImpl(
    private val remote: ApplicantDataSourceImpl
) : ApplicantRepository {

    /**
     * Pairs an applicant id with its documents, so a list read for one applicant is never returned
     * for another; null means nothing is cached.
     */
    @Volatile private var documents: Pair<String, List<Document>>? = null

    override suspend fun getDocuments(applicantId: String, force: Boolean): List<Document> {
        // A cache hit needs no force and matching ids. Example: with documents cached for "a", a
        // call for "b", or one with force = true, goes to the server and replaces the entry.
        documents?.takeIf { !force && it.first == applicantId }?.let { return it.second }
        return remote.getRequiredDocs(applicantId).docs.map { it.toDocument() }
            .also { documents = applicantId to it }
    }

    /**
     * Reads the whole applicant each time and keeps only its review.
     */
    override suspend fun getApplicantReview(applicantId: String): Applicant.Review =
        remote.getApplicant(applicantId).review

    override suspend fun requestCode(applicantId: String, identifierType: String, identifier: String): RequestCodeResponse =
        remote.requestCode(applicantId, identifierType, identifier)

    override suspend fun checkCode(applicantId: String, verificationId: String, code: String): RequestCodeResponse =
        remote.checkCode(applicantId, verificationId, code).also { documents = null }

    override suspend fun uploadApplicantData(
        applicantId: String,
        fields: Map<String, Any?>,
        requiredFields: List<String>?,
        metadata: List<Metavalue>,
        optionalFields: List<String>?
    ) {
        remote.uploadData(
            applicantId,
            mapOf(
                "fields" to fields,
                "requiredFields" to requiredFields,
                "optionalFields" to optionalFields,
                "metadata" to metadata
            )
        )
        documents = null
    }

    override suspend fun uploadFile(applicantId: String, file: File, metadata: Map<String, String>): String =
        remote.uploadFile(applicantId, file, metadata).also { documents = null }

    override suspend fun deleteImage(applicantId: String, imageId: String) {
        remote.deleteImage(applicantId, imageId)
        documents = null
    }
}
