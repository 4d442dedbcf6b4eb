/*
 * One calibration sample that Gson maps, pairing an exposition bias with a brightness.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

data class CalibrationValue(
    @SerializedName("expositionBias") val expositionBias: Float,
    @SerializedName("brightness")     val brightness: Float
)
