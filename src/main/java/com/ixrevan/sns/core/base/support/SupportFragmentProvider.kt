package com.ixrevan.sns.core.base.support

import androidx.fragment.app.Fragment

/**
 * The support screen for activities; the same screen as the fragments get.
 */
internal object SupportFragmentProvider {

    fun create(): Fragment =
        com.ixrevan.sns.core.presentation.support.SupportFragmentProvider.createSupportFragment()
}
