/*
 * Reads a list of applicants. Through its JsonAdapter, each item hands the whole object to Gson as
 * an Applicant, so the applicant's own defaults and adapters apply, and the result is wrapped in
 * Item.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.Applicant
import java.lang.reflect.Type

/**
 * A list of applicants: `{"list": {"items": [applicant, ...]}}`.
 */
data class ListApplicantsResponse(
    @SerializedName("list")
    val list: Data?,
) {
    /**
     * Both list and items may be missing, which leaves the field null rather than empty.
     */
    data class Data(
        @SerializedName("items")
        val items: List<Item>?,
    ) {
        /**
         * One applicant; the JSON object is read as an [Applicant].
         */
        @JsonAdapter(Item.Deserializer::class)
        data class Item(val applicant: Applicant) {

            /**
             * Deserializing the same JSON as Applicant does not come back to this adapter, because
             * the annotation is on Item.
             */
            class Deserializer : JsonDeserializer<Item> {
                override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
                    Item(context.deserialize(json, Applicant::class.java))
            }
        }
    }
}
