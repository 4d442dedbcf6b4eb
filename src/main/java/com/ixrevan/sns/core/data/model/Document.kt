/*
 * Pairs a step type with its server result. The flags read the result's review, so a document with
 * no result is neither approved, rejected nor reviewing.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One document the applicant must provide. [result] is null until the document is submitted.
 */
@Parcelize
data class Document(
    val type: DocumentType,
    val result: DocumentResult? = null,
) : Parcelable {

    val review: ReviewResult? get() = result?.review

    val isSubmitted: Boolean get() = result != null

    /** Submitted but not answered yet. */
    val isReviewing: Boolean get() = isSubmitted && review?.answer == null

    /**
     * An unsubmitted document has no review and is never approved.
     */
    val isApproved: Boolean get() = review?.answer == ReviewAnswerType.Green

    val isRejected: Boolean get() = review?.answer == ReviewAnswerType.Red
}
