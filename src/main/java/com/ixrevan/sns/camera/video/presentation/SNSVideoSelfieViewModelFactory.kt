/*
 * Saved-state factory for the video selfie view model; it accepts the service container parameter
 * but never reads it.
 */
package com.ixrevan.sns.camera.video.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceContainer

/**
 * Builds [SNSVideoSelfieViewModel]; it needs no services, the document comes through initialize.
 */
internal class SNSVideoSelfieViewModelFactory(
    owner: SavedStateRegistryOwner,
    @Suppress("UNUSED_PARAMETER") serviceContainer: ServiceContainer,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Returns SNSVideoSelfieViewModel for any modelClass; a caller that asks for another class
     * gets a ClassCastException where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T =
        SNSVideoSelfieViewModel() as T
}
