/*
 * Models the applicant as Gson reads it from the server and as it is passed between screens as a
 * Parcelable. The review status and result combine into three outcome flags: approved (Completed
 * and Green), finally rejected (Completed, Red and Final) and partially reviewed (Completed, Red
 * and any other reject type, including none). The docSets of fieldConfig link a step, by its
 * idDocSetType, to the id doc types allowed for it. getDocTypes and documentsOf use that link to
 * pick the applicant's matching id documents.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The applicant as the server sends it: personal data, the required document sets
 * ([fieldConfig]) and the review.
 */
@Parcelize
data class Applicant(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("lang")
    val lang: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("info")
    val info: Info? = null,
    @SerializedName("metadata")
    val metadata: List<MetaValue>? = null,
    @SerializedName("requiredIdDocs")
    val fieldConfig: FieldConfig = FieldConfig(),
    @SerializedName("review")
    var review: Review = Review(),
) : Parcelable {

    /** A review the server did not report counts as not started. */
    val reviewStatus: ReviewStatusType get() = review.reviewStatus ?: ReviewStatusType.Init

    /**
     * True only when the review is Completed with a Green answer; a Green answer while Pending
     * does not count.
     */
    val isApproved: Boolean get() = isCompletedWith(ReviewAnswerType.Green)

    /**
     * A Red answer with no reject type is not final, so it counts as a partial review below.
     */
    val isRejected: Boolean
        get() = isCompletedWith(ReviewAnswerType.Red) && review.reviewResult?.rejectType == ReviewResult.RejectType.Final

    /** Rejected, but the rejected documents may be sent again. */
    val isPartialReview: Boolean
        get() = isCompletedWith(ReviewAnswerType.Red) && review.reviewResult?.rejectType != ReviewResult.RejectType.Final

    /** The id doc types allowed for a step, from its doc set. */
    fun getDocTypes(type: DocumentType): List<DocTypeHelper> =
        fieldConfig.docSets.firstOrNull { it.idDocSetType == type.value }?.types.orEmpty().map { DocTypeHelper(it) }

    /** The id documents the applicant already has for a step. */
    fun documentsOf(type: DocumentType): List<IdDoc> {
        // A step with no matching doc set, or a set without types, gives an empty list, so no
        // documents match.
        val types = getDocTypes(type).map { it.value }
        // Missing info or idDocs means none. Documents keep their order in idDocs, and all
        // documents of a matching type are returned.
        return info?.idDocs.orEmpty().filter { it.docType in types }
    }

    /**
     * Goes through reviewStatus, so a missing status counts as Init and never as Completed.
     */
    private fun isCompletedWith(answer: ReviewAnswerType) =
        reviewStatus == ReviewStatusType.Completed && review.reviewResult?.answer == answer

    /**
     * Held in a var on the applicant, so a later review can replace it without rebuilding the
     * applicant.
     */
    @Parcelize
    data class Review(
        @SerializedName("reviewStatus")
        val reviewStatus: ReviewStatusType? = null,
        @SerializedName("reviewResult")
        val reviewResult: ReviewResult? = null,
    ) : Parcelable

    /**
     * Personal data under "info", where every field may be missing. addresses holds each address
     * as a map of field name to value.
     */
    @Parcelize
    data class Info(
        @SerializedName("firstName") val firstName: String? = null,
        @SerializedName("lastName") val lastName: String? = null,
        @SerializedName("middleName") val middleName: String? = null,
        @SerializedName("legalName") val legalName: String? = null,
        @SerializedName("gender") val gender: String? = null,
        /** yyyy-MM-dd */
        @SerializedName("dob") val dob: String? = null,
        @SerializedName("placeOfBirth") val placeOfBirth: String? = null,
        @SerializedName("countryOfBirth") val countryOfBirth: String? = null,
        @SerializedName("stateOfBirth") val stateOfBirth: String? = null,
        @SerializedName("country") val country: String? = null,
        @SerializedName("nationality") val nationality: String? = null,
        @SerializedName("addresses") val addresses: List<Map<String, String>>? = null,
        @SerializedName("idDocs") val idDocs: List<IdDoc>? = null,
    ) : Parcelable

    /**
     * documentsOf matches docType against the doc set's types.
     */
    @Parcelize
    data class IdDoc(
        @SerializedName("idDocType") val docType: String,
        @SerializedName("country") val country: String? = null,
    ) : Parcelable

    /**
     * A free key-value pair of the applicant's metadata; value may be missing.
     */
    @Parcelize
    data class MetaValue(
        @SerializedName("key") val key: String,
        @SerializedName("value") val value: String? = null,
    ) : Parcelable

    /**
     * Which applicant fields the data screens show (include/exclude lists of field names) and the
     * document set of each step.
     */
    @Parcelize
    data class FieldConfig(
        @SerializedName("includedFields") val includedFields: List<String>? = null,
        @SerializedName("excludedFields") val excludedFields: List<String>? = null,
        @SerializedName("docSets") val docSets: List<DocSet> = emptyList(),
    ) : Parcelable

    /**
     * idDocSetType names the step (the DocumentType value), and types lists its allowed id doc
     * types. fields and metadataFields list what an applicant-data step asks for.
     */
    @Parcelize
    data class DocSet(
        @SerializedName("idDocSetType") val idDocSetType: String,
        @SerializedName("types") val types: List<String>? = null,
        @SerializedName("fields") val fields: List<Field.Standard>? = null,
        @SerializedName("metadataFields") val metadataFields: List<Field.Metadata>? = null,
    ) : Parcelable
}
