/*
 * Builds the fragment's view model through the saved-state factory API.
 */
package com.ixrevan.sns.presentation.screen.reviewed

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

internal class ReviewedDocumentsViewModelFactory(
    owner: SavedStateRegistryOwner,
    bundle: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, bundle) {

    /**
     * Every request returns a new ReviewedDocumentsViewModel. The unchecked cast holds only when
     * that class is requested.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return ReviewedDocumentsViewModel() as T
    }
}
