/*
 * Gson model of one metadata entry: a key and a nullable value.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

data class Metavalue(
    @SerializedName("key")
    val key: String,
    @SerializedName("value")
    val value: String?
)
