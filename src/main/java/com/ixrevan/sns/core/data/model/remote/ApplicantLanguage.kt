/*
 * Gson model pairing an id with a lang string.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

data class ApplicantLanguage(
    @SerializedName("id")
    val id: String,
    @SerializedName("lang")
    val lang: String,
)
