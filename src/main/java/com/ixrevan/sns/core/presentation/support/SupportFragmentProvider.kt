/*
 * Hands out the support screen: every call returns a new SupportFragment built by its newInstance
 * factory.
 */
package com.ixrevan.sns.core.presentation.support

import androidx.fragment.app.Fragment
import com.ixrevan.sns.presentation.screen.support.SupportFragment

/**
 * Gives the support screen, which lists the host's support items.
 */
internal object SupportFragmentProvider {

    fun createSupportFragment(): Fragment = SupportFragment.newInstance()
}
