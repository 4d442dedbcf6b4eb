/*
 * Maps the review answers GREEN and RED from JSON to constants; any other string reads as null.
 */
package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * The answer of a review: Green approves, Red rejects.
 */
enum class ReviewAnswerType {
    @SerializedName("GREEN") Green,
    @SerializedName("RED") Red
}
