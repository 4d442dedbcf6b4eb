/*
 * Submitting-stage list whose adapter forwards each tapped document to the view model. Only
 * rejected or unsubmitted documents then open; a tap on any other document does nothing.
 */
package com.ixrevan.sns.presentation.screen.applicant.submitting

import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.documents.SubmittedDocumentAdapter
import com.ixrevan.sns.presentation.screen.applicant.DocumentListFragment

/**
 * Screen of the Submitting stage: lists submitted and missing documents; a missing one opens on
 * tap.
 */
internal class SubmittingDocumentsFragment : DocumentListFragment() {

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            SubmittingDocumentsFragment().apply { arguments = documentArguments(applicant, documents) }
    }

    override val titleRes: Int
        get() = R.string.sns_documents_submitting_title

    /**
     * The property is set at construction, but the lambda reads viewModel only when a row is
     * tapped, by which time the fragment is attached.
     */
    override val listAdapter: BaseListAdapter<Document, *> = SubmittedDocumentAdapter { viewModel.onDocumentChanged(it) }
}
