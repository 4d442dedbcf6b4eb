/*
 * Factory that builds the selfie-with-document view model from the saved-state handle. It reads
 * the applicant and document type extras and creates fresh use cases over the shared service
 * container for each view model it builds.
 */
package com.ixrevan.camera.selfie.with.document.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase

/**
 * Builds the view model from the extras written by SNSSelfieWithDocumentPickerActivity.createIntent.
 */
internal class SNSSelfieWithDocumentPickerViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast to T is unchecked: this factory always returns
     * SNSSelfieWithDocumentPickerViewModel, whatever modelClass asks for. The applicant cast
     * throws when EXTRA_APPLICANT is missing, because null is not an Applicant.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T =
        SNSSelfieWithDocumentPickerViewModel(
            state.get<Applicant>("EXTRA_APPLICANT") as Applicant,
            DocumentType.from(state.get<String>("EXTRA_DOCUMENT_TYPE")),
            SaveFileUseCase(serviceLocator),
            UploadUseCase(serviceLocator),
            DeleteUseCase(serviceLocator),
            GetConfigUseCase(serviceLocator),
            serviceLocator.gson
        ) as T
}
