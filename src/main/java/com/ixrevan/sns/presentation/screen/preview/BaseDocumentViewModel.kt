/*
 * loadData fetches the config and then the applicant on the main dispatcher. When both succeed it
 * stores them and calls updateFields. Hosts observe loading, completed and uploadStatus. The base
 * clears loading only on failure and in onError, so after a successful load it stays true until a
 * subclass changes it.
 */
package com.ixrevan.sns.presentation.screen.preview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.usecase.GetApplicantUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.base.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of the screens that show one document of the applicant: loads the config (the source of
 * the prefilled values) and the applicant, then lets the subclass fill its fields. The document
 * type comes from the arguments under "documentType".
 */
abstract class BaseDocumentViewModel(
    savedStateHandle: SavedStateHandle,
    private val getConfigUseCase: GetConfigUseCase,
    protected val getApplicantUseCase: GetApplicantUseCase,
    commonRepository: CommonRepository
) : BaseViewModel() {

    /**
     * Read once at construction. A missing argument passes null to DocumentType.from.
     */
    protected val documentType: DocumentType = DocumentType.from(savedStateHandle.get<String>("documentType"))

    protected var prefilledSource: AppConfig? = null
        private set

    /**
     * Reading applicant before a successful loadData throws UninitializedPropertyAccessException.
     */
    protected lateinit var applicant: Applicant
        private set

    /**
     * The base loading flag, so the host's progress follows it.
     */
    val loading: MutableLiveData<Boolean> get() = getMutableLoading()
    /**
     * Each load resets this to false. Nothing in the base ever sets it to true.
     */
    val completed = MutableLiveData<Boolean>()
    val uploadStatus = MutableLiveData<Event<Exception>>()

    /**
     * Called on the main thread once the config and the applicant are loaded.
     */
    protected abstract fun updateFields()

    /**
     * Runs after the subclass is constructed (a dispatched start); a failure goes to the error
     * event.
     */
    protected fun loadData() {
        // Both fetches run one after the other, and the applicant is fetched even when the config
        // fetch failed.
        viewModelScope.launch(Dispatchers.Main) {
            loading.value = true
            completed.value = false
            val config = getConfigUseCase.execute(GetConfigUseCase.Params())
            val loaded = getApplicantUseCase.execute(GetApplicantUseCase.Params())
            if (config is Result.Success && loaded is Result.Success) {
                prefilledSource = config.value
                applicant = loaded.value
                updateFields()
            } else {
                loading.value = false
                // When both fetches fail, the config error is the one reported.
                getMutableError().value = Event(((config as? Result.Failure) ?: (loaded as Result.Failure)).value)
            }
        }
    }

    /**
     * Replaces the stored applicant, so later reads of applicant see the new value.
     */
    protected fun updateApplicant(applicant: Applicant) {
        this.applicant = applicant
    }

    /**
     * The applicant has no data set for this document type.
     */
    protected fun onError() {
        // Clears loading as the failure path of loadData does, then posts an error that names the
        // document type.
        loading.value = false
        getMutableError().value = Event(IllegalStateException("No data set for ${documentType.value}"))
    }
}
