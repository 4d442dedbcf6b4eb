package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * The agreement the applicant is asked to accept, and, when sent back, whether it was accepted.
 */
data class Agreement(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("accepted")
    val accepted: Boolean = false,
)
