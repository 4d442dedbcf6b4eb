/*
 * Builds the error screen's view model through the saved-state factory base, which prepares a
 * SavedStateHandle from the arguments bundle.
 */
package com.ixrevan.sns.presentation.screen.error

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer

internal class ErrorViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    args: Bundle?
): AbstractSavedStateViewModelFactory(owner, args) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Returns ErrorViewModel for any modelClass, and the cast to T is unchecked.
        return ErrorViewModel() as T
    }
}
