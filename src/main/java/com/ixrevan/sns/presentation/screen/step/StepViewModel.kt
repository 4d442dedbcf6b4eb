/*
 * Step screen's view model; it adds nothing to BaseScreenViewModel.
 */
package com.ixrevan.sns.presentation.screen.step

import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

internal class StepViewModel: BaseScreenViewModel()
