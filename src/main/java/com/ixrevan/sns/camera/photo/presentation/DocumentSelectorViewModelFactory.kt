/*
 * Builds a DocumentSelectorViewModel from the saved-state handle plus a countries use case and a
 * documents use case, both created fresh on the shared service container.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.usecase.CountriesUseCase
import com.ixrevan.sns.core.usecase.DocumentsUseCase

internal class DocumentSelectorViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Ignores key and modelClass; the unchecked cast only succeeds when a
     * DocumentSelectorViewModel is requested.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T {
        return DocumentSelectorViewModel(
            state,
            CountriesUseCase(serviceLocator),
            DocumentsUseCase(serviceLocator)
        ) as T
    }
}
