/*
 * Turns the applicant's review state and its documents into string ids, a status icon pair and a
 * moderation comment, which the fragment observes. All values are recomputed in onErrorHandled.
 * That method reads the applicant and document LiveData it inherits and needs the applicant to be
 * loaded. There are three branches (rejected, approved, pending), and the pending branch splits on
 * partial review. A string id of 0 tells the fragment to hide the matching view.
 */
package com.ixrevan.sns.presentation.screen.reviewed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.presentation.screen.applicant.ApplicantViewModel
import com.ixrevan.sns.R
import logging.core.Logger

internal class ReviewedDocumentsViewModel : ApplicantViewModel() {

    /**
     * These hold string resource ids, where 0 means hidden.
     */
    private val titleRes = MutableLiveData<Int>()
    private val subtitleRes = MutableLiveData<Int>()
    private val descriptionRes = MutableLiveData<Int>()
    /**
     * The pair holds a drawable id, where 0 means no icon, and the ImageStatus passed to
     * StatusBinder.
     */
    private val status = MutableLiveData<Pair<Int, ImageStatus>>()

    private val moderationComment = MutableLiveData<String>()
    private val actionRes = MutableLiveData<Int>()
    private val secondaryActionRes = MutableLiveData<Int>()

    init {
        Logger.i("ReviewedDocumentsViewModel is created")
        // The initial pair means the icon observer receives a hidden icon before onErrorHandled
        // first runs.
        status.value = Pair(0, ImageStatus.INIT)
    }

    fun getTitleRes(): LiveData<Int> = titleRes

    fun getSubtitleRes(): LiveData<Int> = subtitleRes

    fun getDescriptionRes(): LiveData<Int> = descriptionRes

    fun getStatus(): LiveData<Pair<Int, ImageStatus>> = status

    /**
     * These two getters have no declared type, so they expose MutableLiveData rather than
     * LiveData.
     */
    fun getActionRes() = actionRes

    fun getSecondaryActionRes() = secondaryActionRes

    fun getModerationComment(): LiveData<String> = moderationComment

    /**
     * Only a rejected or unsubmitted document emits a one-shot Event. A submitted document that is
     * not rejected produces nothing.
     */
    override fun onDocumentChanged(document: Document) {
        if (document.isRejected || !document.isSubmitted) {
            mutableDocumentEvents().value = Event(document)
        }
    }

    /**
     * super runs first, and then the applicant value is unwrapped, so this must not run before the
     * applicant is set.
     */
    override fun onErrorHandled() {
        super.onErrorHandled()
        val applicant = applicant.value!!
        // In the rejected case, orEmpty turns a missing review or comment into an empty string,
        // which the fragment treats as hidden.
        if (applicant.isRejected) {
            titleRes.value = 0
            subtitleRes.value = 0
            mutableLoading.value = false
            status.value = Pair(R.drawable.status_rejected, ImageStatus.REJECTED)
            actionRes.value = R.string.rejected_title
            descriptionRes.value = R.string.rejected_description
            moderationComment.value = this.applicant.value?.review?.reviewResult?.moderationComment.orEmpty()
        } else if (applicant.isApproved) {
            titleRes.value = 0
            subtitleRes.value = 0
            mutableLoading.value = false
            status.value = Pair(R.drawable.status_approved, ImageStatus.APPROVED)
            actionRes.value = R.string.approved_title
            secondaryActionRes.value = R.string.approved_subtitle
            descriptionRes.value = R.string.approved_description
        } else {
            if (applicant.isPartialReview) {
                // isApproved is false when there are no documents yet. For an empty list, all
                // returns true. For example, with 3 documents of which 2 are approved, loading
                // stays on, no icon is shown and the retry title and subtitle appear.
                val documents = documents.value
                val isApproved = documents?.all { it.isApproved } ?: false

                mutableLoading.value = !isApproved
                status.value = if (isApproved) {
                    Pair(R.drawable.status_rejected, ImageStatus.REJECTED)
                } else {
                    Pair(0, ImageStatus.INIT)
                }

                // When every document is approved, the retry texts move into the header slots and
                // the moderation comment is shown, while the title and subtitle are hidden.
                if (isApproved) {
                    moderationComment.value = this.applicant.value?.review?.reviewResult?.moderationComment.orEmpty()
                    secondaryActionRes.value = R.string.retry_subtitle
                    actionRes.value = R.string.retry_title
                    titleRes.value = 0
                    subtitleRes.value = 0
                } else {
                    titleRes.value = R.string.retry_title
                    subtitleRes.value = R.string.retry_subtitle
                    actionRes.value = 0
                    secondaryActionRes.value = 0
                }
                descriptionRes.value = R.string.retry_description
            } else {
                // This path unwraps the documents, so they must be loaded. If all are approved,
                // including an empty list, the approved texts appear. If any is rejected, the
                // retry texts appear. Otherwise every text is hidden.
                mutableLoading.value = true
                status.value = Pair(0, ImageStatus.INIT)
                documents.value!!.let {
                    if (it.all { it.isApproved }) {
                        titleRes.value = R.string.approved_title
                        subtitleRes.value = R.string.approved_subtitle
                        descriptionRes.value = R.string.approved_description
                    } else if (it.any { it.isRejected }) {
                        titleRes.value = R.string.retry_title
                        subtitleRes.value = R.string.retry_subtitle
                        descriptionRes.value = R.string.retry_description
                    } else {
                        titleRes.value = 0
                        subtitleRes.value = 0
                        descriptionRes.value = 0
                    }
                }
            }
        }
    }
}
