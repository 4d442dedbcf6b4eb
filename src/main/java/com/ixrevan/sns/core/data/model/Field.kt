/*
 * Describes the fields a document set asks for, as Gson reads them from its fields and
 * metadataFields lists. Standard fields are named by FieldName and metadata fields by a free
 * string key, and both default to optional.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A field of an applicant-data document: a [Standard] applicant field or a free [Metadata] key.
 */
sealed class Field : Parcelable {

    /**
     * requiredIfKnown / optionalIfKnown: the value may not (or may) be cleared once the applicant
     * has one.
     */
    @Parcelize
    data class Standard(
        @SerializedName("name")
        val name: FieldName,
        @SerializedName("required")
        val isRequired: Boolean = false,
        @SerializedName("editable")
        val isEditable: Boolean = false,
        @SerializedName("requiredIfKnown")
        val requiredIfKnown: Boolean = false,
        @SerializedName("optionalIfKnown")
        val optionalIfKnown: Boolean = false,
    ) : Field()

    /**
     * A metadata field has only a key and a required flag, with no editable or if-known flags.
     */
    @Parcelize
    data class Metadata(
        @SerializedName("name")
        val name: String,
        @SerializedName("required")
        val isRequired: Boolean = false,
    ) : Field()
}
