/*
 * Pairs each review state with resource ids for its icon and its colour, which views read when
 * showing the state.
 */
package com.ixrevan.sns.core.widget

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.ixrevan.sns.core.R

/**
 * Review state shown by status icons and rows: its icon (0 = none) and its colour.
 */
internal enum class ImageStatus(@param:DrawableRes val icon: Int, @param:ColorRes val color: Int) {
    /**
     * INIT is the only state without an icon.
     */
    INIT(0, R.color.sns_status_init),
    PENDING(R.drawable.sns_ic_status_pending, R.color.sns_status_pending),
    APPROVED(R.drawable.sns_ic_status_approved, R.color.sns_status_approved),
    REJECTED(R.drawable.sns_ic_status_rejected, R.color.sns_status_rejected)
}
