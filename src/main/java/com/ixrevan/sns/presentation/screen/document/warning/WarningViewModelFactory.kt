/*
 * Reads the document, applicant, picked doc type and country from the saved state that the
 * fragment arguments seed. The flow name and the two sheet texts come from the container. It then
 * builds the warning view model with fresh file, upload and delete use cases.
 */
package com.ixrevan.sns.presentation.screen.document.warning

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.R
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.usecase.DeleteUseCase
import com.ixrevan.sns.core.usecase.FileDownloadUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase

/**
 * Builds [WarningViewModel] from the arguments of [DocumentWarningFragment.newInstance].
 */
internal class WarningViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Document and applicant are required: a missing one makes checkNotNull throw
     * IllegalStateException when the view model is first requested. Doc type and country may be
     * null. Both sheet texts are resolved once, when the view model is built, and kept for its
     * lifetime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T =
        WarningViewModel(
            checkNotNull(state.get<Document>("arg_document")),
            checkNotNull(state.get<Applicant>("arg_applicant")),
            state.get<String>("arg_id_doc_type"),
            state.get<String>("arg_country"),
            serviceLocator.session.flowName,
            serviceLocator.resourceText.getText(R.string.sns_document_doctypes_warning),
            serviceLocator.resourceText.getText(R.string.sns_document_doctypes_pending),
            FileDownloadUseCase(serviceLocator),
            SaveFileUseCase(serviceLocator),
            UploadUseCase(serviceLocator),
            DeleteUseCase(serviceLocator)
        ) as T
}
