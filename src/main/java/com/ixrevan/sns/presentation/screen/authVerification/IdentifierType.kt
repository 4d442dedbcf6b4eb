/*
 * Identifier kinds with their lowercase strings; valueOf matches them case-insensitively and falls
 * back to UNKNOWN.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import java.util.Locale

internal enum class IdentifierType(val type: String) {
    EMAIL("email"), PHONE("phone"), UNKNOWN("unknown")
    ;

    companion object {
        fun valueOf(str: String?): IdentifierType {
            return values().find { it.type == str?.toLowerCase(Locale.ROOT) } ?: UNKNOWN
        }
    }
}
