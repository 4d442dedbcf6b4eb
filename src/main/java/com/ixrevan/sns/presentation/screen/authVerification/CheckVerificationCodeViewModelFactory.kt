/*
 * Creates the verification-code view model with a code-check use case and a code-request use case,
 * both built over the container given to the factory.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.domain.CheckCodeUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase

/**
 * The owner and default arguments only feed the base factory, and nothing from the saved state
 * they produce reaches the view model.
 */
internal class CheckVerificationCodeViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Every call builds SNSCheckVerificationCodeViewModel with new use cases over the shared
     * container. The key, modelClass and saved-state handle are not used.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The cast to T is unchecked, so a request for an unrelated class fails only later, where
        // the result is used as that class.
        return SNSCheckVerificationCodeViewModel(
            CheckCodeUseCase(serviceLocator),
            RequestCodeUseCase(serviceLocator)
        ) as T
    }

}
