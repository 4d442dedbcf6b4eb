/*
 * Wraps one optional payload string under the JSON key "payload".
 */
package app.liveness.model

import com.google.gson.annotations.SerializedName

class FragmentPayload(@SerializedName("payload") val payload: String? = null)
