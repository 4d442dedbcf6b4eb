/*
 * Builds a Gson that uses custom deserializers for the required-docs response and for image review
 * results. As a () -> Gson function object, it is passed to lazy to initialize
 * ServiceContainer.gson.
 */
package com.ixrevan.sns.core

import com.google.gson.Gson
import com.ixrevan.sns.core.data.deserializer.RemoteRequiredDocImagePreviewResultDeserializer
import com.ixrevan.sns.core.data.deserializer.RequiredDocsDeserializer
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse

internal object GsonProvider : () -> Gson {

    override fun invoke(): Gson = createGson()

    private fun createGson(): Gson {
        // Each invoke builds a new instance, so there is one shared Gson only because the lazy
        // delegate caches the first one.
        return Gson().newBuilder()
            .registerTypeAdapter(RequiredDocsResponse::class.java, RequiredDocsDeserializer())
            .registerTypeAdapter(
                RemoteRequiredDoc.ImageReviewResult::class.java,
                RemoteRequiredDocImagePreviewResultDeserializer()
            )
            .create()
    }
}
