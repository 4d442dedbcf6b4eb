/*
 * Gson-mapped face status text with an optional nested face mesh.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

class FaceFilter(
    @SerializedName("faceStatus") val faceStatus: String? = null,
    @SerializedName("faceMesh") val faceMesh: FaceMesh? = null
)
