/*
 * Names the front and back of an identity document, mapping each to the string that the server and
 * the intro-screen settings use.
 */
package com.ixrevan.sns.core.data.model

/**
 * The side of an identity document; [value] is the name sent to the server.
 */
enum class IdentitySide(val value: String) {
    Front("FRONT_SIDE"),
    Back("BACK_SIDE");

    companion object {
        /** Null for a missing or unknown value. */
        fun from(value: String?): IdentitySide? = values().firstOrNull { it.value == value }
    }
}
