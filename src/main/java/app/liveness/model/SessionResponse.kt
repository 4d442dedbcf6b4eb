/*
 * Gson-mapped session reply: session key, required fragment count, answer, and continue and
 * skip-calibration flags.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

class SessionResponse {
    /**
     * Private with no accessor, so only Gson's reflection reaches it.
     */
    @SerializedName("sessionId") private var sessionId: String? = null
    @SerializedName("sessionKey") var sessionKey: String? = null
    @SerializedName("requiredFragments") var requiredFragments: Int? = null
    @SerializedName("answer") var answer: String? = null
    @SerializedName("allowContinuing") var allowContinuing: Boolean? = null
    @SerializedName("skipCalibration") var skipCalibration: Boolean? = null
}
