package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * What the server holds for a submitted document: its uploaded images and their review. A capture
 * screen returns one (under "DOCUMENT_RESULT") when it has uploaded a picture.
 */
@Parcelize
data class DocumentResult(
    @SerializedName("reviewResult")
    val review: ReviewResult? = null,
    @SerializedName("imageIds")
    val imageIds: List<String>? = null,
) : Parcelable
