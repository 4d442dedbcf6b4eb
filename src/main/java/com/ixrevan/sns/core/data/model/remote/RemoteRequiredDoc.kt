/*
 * Holds one required document as RequiredDocsDeserializer builds it, with the type taken from the
 * JSON key and the per-image reviews held as an ImageReviewResult. It converts into the Document
 * that the screens use.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ReviewResult

/**
 * The server's state of one required document. [type] is the key it came under; a document that
 * was not submitted arrives as null and keeps [submitted] false.
 */
data class RemoteRequiredDoc(
    val type: String,
    val submitted: Boolean,
    @SerializedName("reviewResult")
    val reviewResult: ReviewResult? = null,
    @SerializedName("imageIds")
    val imageIds: List<String>? = null,
    @SerializedName("imageReviewResults")
    val imageReviewResults: ImageReviewResult? = null,
) {
    /**
     * An unsubmitted document gets a null result even if a review or image ids were set. A
     * submitted one keeps them but drops imageReviewResults.
     */
    fun toDocument() = Document(
        DocumentType(type),
        if (submitted) DocumentResult(reviewResult, imageIds) else null
    )

    /**
     * The review of each image, by image id.
     */
    class ImageReviewResult(val results: Map<String, ReviewResult>)
}
