/*
 * Identifies a verification step by its string value and builds its texts from string resources
 * named after it. Three applicant-data steps are marked as reviewed with the applicant.
 */
package com.ixrevan.sns.core.data.model

import android.content.Context
import android.os.Parcelable
import com.ixrevan.sns.core.common.getStringWithFallback
import kotlinx.parcelize.Parcelize

/**
 * The kind of a required document (a verification step), e.g. "IDENTITY" or "SELFIE". Texts come
 * from the strings `sns_step_<value>_title` / `_subtitle`; without a title the value is shown.
 */
@Parcelize
data class DocumentType(val value: String) : Parcelable {

    /**
     * Example: value "PROOF_OF_RESIDENCE" with no title string shows "Proof of residence".
     */
    fun title(context: Context): CharSequence =
        text(context, "title").ifEmpty { DocTypeHelper.readable(value) }

    /**
     * Null rather than empty when no subtitle text is found, so callers can hide the line.
     */
    fun subtitle(context: Context): CharSequence? = text(context, "subtitle").takeIf { it.isNotEmpty() }

    /**
     * Steps that are reviewed as part of the applicant rather than by their own images; they carry
     * no moderation comment of their own.
     */
    fun isApplicantReviewed(): Boolean = value in APPLICANT_REVIEWED

    /**
     * The resource key also serves as both fallbacks. E.g. value "SELFIE" and field "title" give
     * "sns_step_SELFIE_title", with the case kept.
     */
    private fun text(context: Context, field: String): CharSequence =
        "sns_step_${value}_$field".let { getStringWithFallback(context, it, it, it) }

    companion object {
        const val APPLICANT_DATA = "APPLICANT_DATA"
        const val PHONE_VERIFICATION = "PHONE_VERIFICATION"
        const val EMAIL_VERIFICATION = "EMAIL_VERIFICATION"

        private val APPLICANT_REVIEWED = setOf(APPLICANT_DATA, PHONE_VERIFICATION, EMAIL_VERIFICATION)

        /** A missing value gives an empty type. */
        fun from(value: String?): DocumentType = DocumentType(value.orEmpty())
    }
}
