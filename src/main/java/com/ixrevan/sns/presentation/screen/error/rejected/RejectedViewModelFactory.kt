/*
 * Builds the rejected screen's view model for the fragment's viewModels delegate. Any requested
 * class gets a new RejectedViewModel, and the key, saved-state handle and default arguments are
 * not passed on to it.
 */
package com.ixrevan.sns.presentation.screen.error.rejected

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer

internal class RejectedViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T {
        return RejectedViewModel() as T
    }
}
