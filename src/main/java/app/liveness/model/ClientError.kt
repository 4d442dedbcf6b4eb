/*
 * Gson-mapped client error; its fields are private and have no constructor or setters, so they
 * stay null unless Gson fills them from JSON.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

class ClientError {
    @SerializedName("clientErrorName") private var clientErrorName: String? = null
    @SerializedName("videoDevices") private var videoDevices: List<Any>? = null
    @SerializedName("clientErrorMessage") private var clientErrorMessage: String? = null
}
