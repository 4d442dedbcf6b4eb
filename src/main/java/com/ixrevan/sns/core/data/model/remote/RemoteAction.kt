package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

/**
 * An applicant action (a check run for an existing applicant) as the server sends it.
 */
data class RemoteAction(
    @SerializedName("id")
    val id: String,
    @SerializedName("applicantId")
    val applicantId: String?,
    @SerializedName("type")
    val type: String?,
)
