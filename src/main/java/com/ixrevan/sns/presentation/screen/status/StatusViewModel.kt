/*
 * The fetch starts in init, so each new view model loads once and a configuration change reuses
 * its result. The fragment reads a one-shot State event plus the loading flag. On success the
 * applicant is also stored on the container as the current one.
 */
package com.ixrevan.sns.presentation.screen.status

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ScreenStep
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.domain.ApplicantStatusUseCase
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel
import kotlinx.coroutines.launch

/**
 * Loads the applicant and its documents from the server and tells [StatusFragment] which stage
 * screen to show. A failure is posted to the base error event.
 */
internal class StatusViewModel(private val serviceLocator: ServiceContainer) : BaseScreenViewModel() {

    /**
     * The stage to show, with the applicant and documents its screen lists.
     */
    data class State(val screenStep: ScreenStep, val applicant: Applicant, val documents: List<Document>)

    private val status = MutableLiveData<Event<State>>()

    val loading: LiveData<Boolean>
        get() = isLoading

    val statusData: LiveData<Event<State>>
        get() = status

    init {
        viewModelScope.launch {
            getMutableLoading().value = true
            // Every load passes force = true.
            when (val result = ApplicantStatusUseCase(serviceLocator).invoke(ApplicantStatusUseCase.Params(force = true))) {
                is Result.Success -> {
                    val (applicant, documents) = result.value
                    // Stored before the event is posted, so a screen opened in response already
                    // sees this applicant.
                    serviceLocator.currentApplicant = applicant
                    status.value = Event(State(stepOf(applicant, documents), applicant, documents))
                }
                is Result.Failure -> getMutableError().value = Event(result.value)
            }
            // Cleared after either outcome.
            getMutableLoading().value = false
        }
    }

    /**
     * A decision or a rejected document shows the review; otherwise the stage follows how many
     * documents were submitted. Nothing to submit at all skips the screen.
     */
    private fun stepOf(applicant: Applicant, documents: List<Document>): ScreenStep = when {
        // Decisions at the applicant level win over any document state.
        applicant.isApproved || applicant.isRejected || applicant.isPartialReview -> ScreenStep.Reviewed
        // This is checked before the all/any tests because all on an empty list is true, which
        // would otherwise give Reviewed.
        documents.isEmpty() -> ScreenStep.Skip
        // One rejected document is enough for the review, while approval needs every document.
        documents.any { it.isRejected } || documents.all { it.isApproved } -> ScreenStep.Reviewed
        documents.all { it.isSubmitted } -> ScreenStep.Reviewing
        // Example: two documents, one submitted and one not, neither rejected nor approved, give
        // Submitting. Two unsubmitted documents give None.
        documents.any { it.isSubmitted } -> ScreenStep.Submitting
        else -> ScreenStep.None
    }
}
