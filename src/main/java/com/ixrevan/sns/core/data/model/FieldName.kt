/*
 * Enumerates the applicant data fields. Gson maps each JSON name to a constant through
 * SerializedName, and value holds a name for building requests; here both equal the constant's own
 * name.
 */
package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * The applicant data fields the SDK knows; [value] is the field's key on the server.
 */
enum class FieldName(val value: String) {
    /**
     * A name Gson does not know reads as null, even though Standard.name is declared non-null.
     */
    @SerializedName("firstName") firstName("firstName"),
    @SerializedName("lastName") lastName("lastName"),
    @SerializedName("middleName") middleName("middleName"),
    @SerializedName("legalName") legalName("legalName"),
    @SerializedName("gender") gender("gender"),
    @SerializedName("dob") dob("dob"),
    @SerializedName("placeOfBirth") placeOfBirth("placeOfBirth"),
    @SerializedName("countryOfBirth") countryOfBirth("countryOfBirth"),
    @SerializedName("stateOfBirth") stateOfBirth("stateOfBirth"),
    @SerializedName("country") country("country"),
    @SerializedName("nationality") nationality("nationality"),
    @SerializedName("phone") phone("phone"),
    @SerializedName("email") email("email"),
    @SerializedName("buildingNumber") buildingNumber("buildingNumber"),
    @SerializedName("flatNumber") flatNumber("flatNumber"),
    @SerializedName("street") street("street"),
    @SerializedName("subStreet") subStreet("subStreet"),
    @SerializedName("town") town("town"),
    @SerializedName("state") state("state"),
    @SerializedName("postCode") postCode("postCode")
}
