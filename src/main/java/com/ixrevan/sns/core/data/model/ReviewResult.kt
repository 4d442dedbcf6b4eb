/*
 * Holds a review as Gson reads it, with every part possibly missing. Applicant and Document read
 * answer and rejectType to decide approval and rejection.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A reviewer's answer for an applicant or a document. A Red answer with [RejectType.Retry] lets the
 * applicant send the rejected documents again; [RejectType.Final] does not.
 */
@Parcelize
data class ReviewResult(
    @SerializedName("reviewAnswer")
    val answer: ReviewAnswerType? = null,
    @SerializedName("moderationComment")
    val moderationComment: String? = null,
    @SerializedName("reviewRejectType")
    val rejectType: RejectType? = null,
) : Parcelable {

    /**
     * Only Final counts as a final rejection; Retry and a missing type both leave a partial
     * review.
     */
    enum class RejectType {
        @SerializedName("FINAL") Final,
        @SerializedName("RETRY") Retry
    }
}
