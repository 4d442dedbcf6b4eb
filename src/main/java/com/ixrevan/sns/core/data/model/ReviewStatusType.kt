/*
 * Maps the lowercase review statuses from JSON; Applicant.reviewStatus treats a missing status as
 * Init.
 */
package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * Where the applicant's review stands: not started, waiting for a reviewer, or done.
 */
enum class ReviewStatusType {
    @SerializedName("init") Init,
    @SerializedName("pending") Pending,
    @SerializedName("completed") Completed
}
