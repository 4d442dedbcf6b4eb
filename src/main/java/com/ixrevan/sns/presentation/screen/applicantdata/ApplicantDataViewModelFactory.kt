/*
 * Creates the view model of the applicant-data screen over one service container. The base factory
 * seeds the saved-state handle with the fragment arguments, and that handle is passed on together
 * with use cases built here.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.usecase.GetApplicantUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.domain.UploadApplicantDataUseCase

/**
 * Builds ApplicantDataDocumentViewModel; the fragment arguments become its saved state.
 */
internal class ApplicantDataViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast is unchecked. create ignores key and modelClass and always builds
     * ApplicantDataDocumentViewModel, so asking for any other class fails only where the result is
     * used as that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Each call builds new use case objects, while commonSource is taken from the container as
        // is rather than built here.
        return ApplicantDataDocumentViewModel(
            handle,
            GetConfigUseCase(serviceLocator),
            GetApplicantUseCase(serviceLocator),
            serviceLocator.commonSource,
            UploadApplicantDataUseCase(serviceLocator)
        ) as T
    }
}
