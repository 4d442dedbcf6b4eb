/*
 * Selects which status screen the flow shows, or Skip for none.
 */
package com.ixrevan.sns.core.data.model

/**
 * Which applicant-status screen to show: documents still required (None), being submitted,
 * under review, reviewed, or no screen at all (Skip).
 */
enum class ScreenStep {
    None,
    Submitting,
    Reviewing,
    Reviewed,
    Skip
}
