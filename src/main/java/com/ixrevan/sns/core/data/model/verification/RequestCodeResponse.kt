/*
 * Carries the server's reply to a verification-code request; Gson fills each field from its
 * matching JSON key and leaves the field null when that key is absent.
 */
package com.ixrevan.sns.core.data.model.verification

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so a reply can be put in a Bundle or Intent.
 */
@Parcelize
data class RequestCodeResponse(
    @SerializedName("id")
    val id: String?,
    @SerializedName("createdAt")
    val createdAt: String?,
    @SerializedName("identifier")
    val identifier: String?,
    @SerializedName("identifierType")
    val identifierType: String?,
    @SerializedName("targetType")
    val targetType: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("targetId")
    val targetId: String?,
    @SerializedName("verificationCodeLength")
    val verificationCodeLength: Int?,
    @SerializedName("timeToResendInSec")
    val timeToResendInSec: Long?,
) : Parcelable
