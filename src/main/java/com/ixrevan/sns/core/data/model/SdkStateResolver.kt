/*
 * Maps an applicant and its documents to one state, checking the review outcome first and only
 * then the documents.
 */
package com.ixrevan.sns.core.data.model

/**
 * Derives the SDK state from the applicant's review and documents.
 */
object SdkStateResolver {

    /**
     * Null while nothing is known yet: no review started and no documents.
     */
    fun resolve(applicant: Applicant, documents: List<Document>): SNSSDKState? = when {
        applicant.isApproved -> SNSSDKState.Approved
        applicant.isRejected -> SNSSDKState.FinallyRejected
        applicant.isPartialReview -> SNSSDKState.TemporarilyDeclined
        applicant.reviewStatus == ReviewStatusType.Pending -> SNSSDKState.Pending
        documents.any { !it.isSubmitted } -> SNSSDKState.Incomplete
        // Reached only when no document is unsubmitted. An empty list gives null; otherwise all
        // documents are submitted and the state is Pending, even if the review is Init.
        documents.isEmpty() -> null
        else -> SNSSDKState.Pending
    }
}
