/*
 * Builds the upload metadata from the step's type and optional id doc details. It sends the file
 * through applicantSource for the applicant in prefsSource and wraps the returned image id in a
 * DocumentResult. Exceptions become Result.Failure.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.usecase.base.Result
import java.io.File

/**
 * Uploads a captured file for a step of the session's applicant.
 */
class UploadUseCase(private val serviceLocator: ServiceContainer) {

    /**
     * @param idDocType the id doc type chosen, e.g. "PASSPORT"
     * @param extra further metadata, e.g. the phrase read in a video selfie
     */
    class Params(
        val file: File,
        val type: DocumentType,
        val idDocType: String? = null,
        val side: IdentitySide? = null,
        val country: String? = null,
        val extra: Map<String, String> = emptyMap(),
    )

    /** The result holds the new image's id. */
    suspend fun execute(params: Params): Result<Exception, DocumentResult> = try {
        /**
         * Null values are dropped, then extra is added, so an extra key such as country replaces
         * the built one. Example: with only type and country set, two keys remain, plus any extra
         * ones.
         */
        val metadata = mapOf(
            "idDocSetType" to params.type.value,
            "idDocType" to params.idDocType,
            "idDocSubType" to params.side?.value,
            "country" to params.country,
        ).mapNotNull { (key, value) -> value?.let { key to it } }.toMap() + params.extra
        val imageId = serviceLocator.applicantSource.uploadFile(serviceLocator.prefsSource.applicantId, params.file, metadata)
        Result.Success(DocumentResult(imageIds = listOf(imageId)))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
