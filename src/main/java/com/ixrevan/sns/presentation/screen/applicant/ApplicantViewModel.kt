/*
 * Holds an applicant, their document list, an optional review result and a loading flag as
 * LiveData. Subclasses push the three data values together through setData and drive the loading
 * flag through mutableLoading, while screens read the read-only views.
 */
package com.ixrevan.sns.presentation.screen.applicant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewResult
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

internal abstract class ApplicantViewModel : BaseScreenViewModel() {

    private val documentsData = MutableLiveData<List<Document>>()
    private val applicantData = MutableLiveData<Applicant>()
    private val reviewResultData = MutableLiveData<ReviewResult?>()
    private val loadingData = MutableLiveData<Boolean>()

    /**
     * Gives subclasses the same mutable object that getLoading exposes; the JvmName keeps the JVM
     * getter named mutableLoading instead of getMutableLoading.
     */
    @get:JvmName("mutableLoading")
    protected val mutableLoading get() = loadingData

    open fun onDocumentChanged(document: Document) {}
    val documents: LiveData<List<Document>> get() = documentsData
    val applicant: LiveData<Applicant> get() = applicantData
    fun getReviewResult(): LiveData<ReviewResult?> = reviewResultData
    fun getLoading(): LiveData<Boolean> = loadingData

    /**
     * Uses LiveData.value, so it must run on the main thread; applicant observers fire before the
     * documents and review result are replaced, so they may briefly see the previous values.
     */
    fun setData(applicant: Applicant, documents: List<Document>, reviewResult: ReviewResult?) {
        applicantData.value = applicant
        documentsData.value = documents
        reviewResultData.value = reviewResult
    }
}
