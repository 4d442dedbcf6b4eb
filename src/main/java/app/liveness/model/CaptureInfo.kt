/*
 * Gson-mapped capture details: user agent, camera track settings, creation time, image size, and
 * the face filter and calibration results nested inside.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, and Gson leaves null fields out by default, so only the values
 * that are passed appear in the JSON.
 */
class CaptureInfo(
    @SerializedName("userAgent") val userAgent: String? = null,
    @SerializedName("trackLabel") val trackLabel: String? = null,
    @SerializedName("trackDeviceId") val trackDeviceId: String? = null,
    @SerializedName("trackWidth") val trackWidth: Int? = null,
    @SerializedName("trackHeight") val trackHeight: Int? = null,
    @SerializedName("trackFacingMode") val trackFacingMode: String? = null,
    @SerializedName("trackFrameRate") val trackFrameRate: Double? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("imageWidth") val imageWidth: Int? = null,
    @SerializedName("imageHeight") val imageHeight: Int? = null,
    @SerializedName("filter") val filter: FaceFilter? = null,
    @SerializedName("calibration") val calibration: Calibration? = null
)
