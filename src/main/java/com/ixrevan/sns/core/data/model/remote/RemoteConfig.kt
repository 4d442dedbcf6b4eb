/*
 * Receives the SDK init answer from Gson and converts it into the Parcelable AppConfig that the
 * screens use.
 */
package com.ixrevan.sns.core.data.model.remote

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.AppConfig

/**
 * The answer to the SDK init request; see [AppConfig] for the parts.
 */
data class RemoteConfig(
    @SerializedName("applicantId")
    val applicantId: String?,
    @SerializedName("sdkDict")
    val sdkDict: Map<String, Map<String, String>>?,
    @SerializedName("phoneMasks")
    val phoneMasks: Map<String, Mask>?,
    @SerializedName("uiConf")
    val uiConf: JsonObject?,
    @SerializedName("fields")
    val fields: Map<String, String>?,
    @SerializedName("prefilled")
    val prefilled: Map<String, String>?,
) {
    /**
     * uiConf becomes JSON text, which CountryMasks parses again when read. A missing applicantId
     * becomes an empty string.
     */
    fun toAppConfig() = AppConfig(applicantId.orEmpty(), sdkDict, phoneMasks, uiConf?.toString(), fields, prefilled)
}
