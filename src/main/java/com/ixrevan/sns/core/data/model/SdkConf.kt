package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * What the host already knows about the applicant, sent when the SDK session is initialised.
 */
data class SdkConf(
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
)
