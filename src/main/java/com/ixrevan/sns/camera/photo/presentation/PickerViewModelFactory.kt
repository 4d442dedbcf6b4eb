/*
 * Creates a PickerViewModel from values in the saved-state handle, under the same keys that
 * SNSPhotoDocumentPickerActivity.createIntent puts as extras. It parses the type and side, builds
 * its use cases on the service container, and passes the container's gson along.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase

internal class PickerViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T {
        // Throws when no applicant is stored, so the intent must carry EXTRA_APPLICANT.
        val applicant = state.get<Applicant>("EXTRA_APPLICANT") as Applicant
        // The raw strings go to the parsers as stored, including null when an extra is absent.
        val type = DocumentType.from(state.get<String>("EXTRA_DOCUMENT_TYPE"))
        // onlyIdDoc and country stay null when absent; createIntent puts onlyIdDoc only when it is
        // non-null.
        val onlyIdDoc = state.get<String>("EXTRA_ONLY_ID_DOC")
        val country = state.get<String>("EXTRA_COUNTRY")
        val side = IdentitySide.from(state.get<String>("EXTRA_DOCUMENT_SIDE"))

        val saveFileUseCase = SaveFileUseCase(serviceLocator)
        val uploadUseCase = UploadUseCase(serviceLocator)
        val deleteUseCase = DeleteUseCase(serviceLocator)

        // The unchecked cast means only a PickerViewModel request works. All four use cases share
        // the same serviceLocator.
        return PickerViewModel(applicant, type, onlyIdDoc, side, saveFileUseCase, uploadUseCase, deleteUseCase, GetConfigUseCase(serviceLocator), serviceLocator.gson, country) as T
    }

}
