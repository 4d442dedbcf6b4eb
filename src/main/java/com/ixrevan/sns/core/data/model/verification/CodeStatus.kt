/*
 * Maps raw status strings onto fixed constants: valueOf lowercases its input before comparing, so
 * "Retry" matches RETRY, while null or unlisted text gives UNKNOWN.
 */
package com.ixrevan.sns.core.data.model.verification

internal enum class CodeStatus(val value: String) {

    CREATED("created"), RETRY("retry"), VERIFIED("verified"), REJECTED("rejected"), UNKNOWN("unknown");

    companion object {
        /**
         * Matches [value] case-insensitively, falling back to [UNKNOWN].
         */
        fun valueOf(value: String?): CodeStatus {
            return values().find { it.value == value?.lowercase() } ?: UNKNOWN
        }
    }
}
