/*
 * Filters document taps. Only a rejected or not yet submitted document becomes an open event; a
 * document that is submitted and not rejected is ignored.
 */
package com.ixrevan.sns.presentation.screen.applicant

import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.Document

/**
 * View model of the plain document lists; a tap on a rejected or not yet submitted document asks
 * the host to open it.
 */
internal class DocumentsViewModel : ApplicantViewModel() {

    override fun onDocumentChanged(document: Document) {
        if (document.isRejected || !document.isSubmitted) {
            mutableDocumentEvents().value = Event(document)
        }
    }
}
