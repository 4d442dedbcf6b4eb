/*
 * Single-method source that maps a string resource id to display text.
 */
package com.ixrevan.sns.core.common

import androidx.annotation.StringRes

/**
 * Text for a string resource id, where a server text may replace the bundled one.
 */
interface ResourceStringProvider {
    fun getText(@StringRes id: Int): CharSequence
}
