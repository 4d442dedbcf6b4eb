/*
 * Gson-mapped calibration result with a status, measured values and an error text; the companion
 * keeps one prebuilt "skipped" result and one "fail" result for zero calibration range.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

data class Calibration(
    @SerializedName("status") private var status: String? = null,
    @SerializedName("values") val values: List<CalibrationValue>? = null,
    @SerializedName("error") private var error: String? = null
) {
    companion object {
        /**
         * The getters below return these same instances each time, so calling setStatus on one
         * changes it for every holder.
         */
        private val SKIPPED: Calibration = Calibration(status = "skipped")
        private val FAIL: Calibration = Calibration(status = "fail", error = "Zero calibration range")

        val skipped: Calibration
            get() = SKIPPED

        val fail: Calibration
            get() = FAIL
    }

    fun setStatus(status: String?) { this.status = status }
    fun hasStatus(): Boolean = status != null
}
