/*
 * Builds the email verification ViewModel from two use cases and the repository taken from the
 * ServiceContainer, and passes the saved-state owner and bundle on to
 * AbstractSavedStateViewModelFactory.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.usecase.CountriesUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase

internal class VerificationViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    bundle: Bundle?
) : AbstractSavedStateViewModelFactory(owner, bundle) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        state: SavedStateHandle
    ): T {
        // key, modelClass and state are not used; each call builds a new
        // SNSEmailVerificationViewModel from the same serviceLocator.
        return SNSEmailVerificationViewModel(
            RequestCodeUseCase(serviceLocator),
            serviceLocator.commonSource,
            CountriesUseCase(serviceLocator)
        ) as T
    }
}
