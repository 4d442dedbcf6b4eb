/*
 * Gson-mapped request envelope: the type string names the request kind, and each nullable section
 * defaults to null, so Gson leaves unset sections out.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

open class LivenessRequest(
    @SerializedName("type") val type: String,
    @SerializedName("startLivenessSession") val startLivenessSession: IdDocSetRequest? = null,
    @SerializedName("livenessFragment") val livenessFragment: FragmentPayload? = null,
    @SerializedName("livenessClientError") val livenessClientError: ClientError? = null,
    @SerializedName("payload") val payload: SessionResponse? = null
)
