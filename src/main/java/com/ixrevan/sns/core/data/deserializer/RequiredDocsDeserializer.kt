/*
 * Builds the list of required documents from a JSON object keyed by document type, keeping the
 * entry order of the object. Object values become submitted documents, and anything else becomes
 * an unsubmitted one.
 */
package com.ixrevan.sns.core.data.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import java.lang.reflect.Type

/**
 * Reads `{"<doc type>": {…} | null, …}` into a list in key order; a null value is a document not
 * submitted yet.
 */
class RequiredDocsDeserializer : JsonDeserializer<RequiredDocsResponse> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RequiredDocsResponse =
        RequiredDocsResponse(json.asJsonObject.entrySet().map { (type, value) ->
            if (value.isJsonObject) {
                // copy overwrites type and submitted with the key and true, whatever the body
                // held.
                context.deserialize<RemoteRequiredDoc>(value, RemoteRequiredDoc::class.java)
                    .copy(type = type, submitted = true)
            } else {
                RemoteRequiredDoc(type, submitted = false)
            }
        })
}
