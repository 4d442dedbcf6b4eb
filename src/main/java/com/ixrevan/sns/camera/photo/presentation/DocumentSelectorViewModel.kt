/*
 * Loads the country list and, for a chosen country, its document options for a selector screen,
 * exposing both and the picked document as LiveData. onDocumentSelected reads the country key
 * stored by onCountrySelected's load, so a country must be loaded first; failures in either load
 * are logged and posted as error events.
 */
package com.ixrevan.sns.camera.photo.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.usecase.CountriesUseCase
import com.ixrevan.sns.core.usecase.DocumentsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import logging.core.Logger

class DocumentSelectorViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val countriesUseCase: CountriesUseCase,
    private val documentsUseCase: DocumentsUseCase
) : BaseViewModel() {

    /**
     * Emits a single list; on failure it emits nothing, so observers get no value and only the
     * error event.
     */
    val countries = flow {
        try {
            emit(countriesUseCase.run(Unit))
        } catch (ex: Exception) {
            Logger.e(ex)
            getMutableError().postValue(Event(ex))
        }
    }.asLiveData()

    /**
     * Starts from a default Result, so documents has a value before any country is chosen.
     */
    private val _documents = MutableStateFlow(DocumentsUseCase.Result())
    val documents: LiveData<DocumentsUseCase.Result> = _documents.asLiveData()

    private val _selectedDocument = MutableStateFlow<Pair<String, DocTypeHelper>?>(null)
    val selectedDocument: LiveData<Pair<String, DocTypeHelper>?> = _selectedDocument.asLiveData()

    fun onCountrySelected(countryName: String) {
        viewModelScope.launch {
            try {
                Logger.d("onCountrySelected: $countryName")
                Logger.d("Documents: $documents")
                // The applicant and document type come from the saved state under lowercase keys,
                // and either may be null.
                _documents.value = documentsUseCase.run(
                    DocumentsUseCase.DocumentsParams(
                        countryName,
                        savedStateHandle.get<Applicant>("extra_applicant"),
                        savedStateHandle.get<String>("extra_document_type")
                    )
                )
            } catch (ex: Exception) {
                Logger.e(ex)
                getMutableError().postValue(Event(ex))
            }
        }
    }

    fun onDocumentSelected(document: String) {
        // Does nothing while no current country key is known; otherwise it emits that key paired
        // with the type parsed from the document string.
        documents.value?.currentCountryKey?.let {
            _selectedDocument.value = it to DocTypeHelper.from(document)
        }
    }
}
