/*
 * Screen view model with no members of its own, backing StatusFragment.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

internal class StatusViewModel : BaseScreenViewModel()
