/*
 * Gson-mapped request body holding the required document set type string.
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

class IdDocSetRequest(@SerializedName("idDocSetType") val idDocSetType: String)
