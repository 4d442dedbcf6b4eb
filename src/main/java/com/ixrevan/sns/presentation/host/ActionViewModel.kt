/*
 * Screen view model with no members of its own, backing InfoFragment.
 */
package com.ixrevan.sns.presentation.host

import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

internal class ActionViewModel : BaseScreenViewModel()
