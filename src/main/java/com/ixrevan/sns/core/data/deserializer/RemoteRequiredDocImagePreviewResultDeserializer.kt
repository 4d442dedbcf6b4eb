/*
 * Turns the per-image review map of a required document into an ImageReviewResult. Each object
 * value is handed back to Gson as a ReviewResult and keyed by its image id.
 */
package com.ixrevan.sns.core.data.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ixrevan.sns.core.data.model.ReviewResult
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import java.lang.reflect.Type

/**
 * Reads `{"<image id>": <review result>, …}`; entries that are not objects are skipped.
 */
class RemoteRequiredDocImagePreviewResultDeserializer : JsonDeserializer<RemoteRequiredDoc.ImageReviewResult> {

    /**
     * A non-object input makes asJsonObject throw. Null or primitive entry values are dropped, so
     * the map may hold fewer ids than the JSON has keys.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RemoteRequiredDoc.ImageReviewResult =
        RemoteRequiredDoc.ImageReviewResult(json.asJsonObject.entrySet()
            .filter { it.value.isJsonObject }
            .associate { (id, value) -> id to context.deserialize<ReviewResult>(value, ReviewResult::class.java) })
}
