/*
 * Holds one support contact and checks it. The title must not be blank, and the value must match
 * Android's e-mail or web-address pattern for its type.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import android.util.Patterns
import kotlinx.parcelize.Parcelize

/**
 * A way to reach the host's support, listed on the support screen: an e-mail address or a link.
 */
@Parcelize
data class SupportItem(
    val title: String,
    val type: Type,
    val value: String,
    val subtitle: String? = null,
) : Parcelable {

    enum class Type { Email, Url }

    /**
     * Null when the item is valid, otherwise why it is not.
     */
    fun validationError(): String? = when {
        title.isBlank() -> "item '$value' has no title"
        // Checks run in order and only the first failure is returned; e.g. a blank title hides an
        // invalid address.
        type == Type.Email && !Patterns.EMAIL_ADDRESS.matcher(value).matches() -> "'$value' is not an e-mail address"
        type == Type.Url && !Patterns.WEB_URL.matcher(value).matches() -> "'$value' is not a link"
        else -> null
    }
}
