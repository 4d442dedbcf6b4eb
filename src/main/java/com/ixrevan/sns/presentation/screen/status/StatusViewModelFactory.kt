/*
 * Creates the status screen's view model through the saved-state factory, passing it the service
 * container given at construction.
 */
package com.ixrevan.sns.presentation.screen.status

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer

/**
 * Builds the [StatusViewModel] of one StatusFragment from the session's container.
 */
internal class StatusViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    args: Bundle?
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * The cast is unchecked because create returns a StatusViewModel whatever modelClass asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The key, class and handle are ignored, so the view model gets no saved state.
        return StatusViewModel(serviceLocator) as T
    }
}
