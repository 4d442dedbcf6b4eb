/*
 * Reviewing-stage list built on the plain list base, which shows its documents through the pending
 * adapter. This screen gives the adapter no tap callback.
 */
package com.ixrevan.sns.presentation.screen.applicant.reviewing

import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.documents.PendingDocumentAdapter
import com.ixrevan.sns.presentation.screen.applicant.DocumentListFragment

/**
 * Screen of the Reviewing stage: every document is waiting for its review.
 */
internal class ReviewingDocumentsFragment : DocumentListFragment() {

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            ReviewingDocumentsFragment().apply { arguments = documentArguments(applicant, documents) }
    }

    override val titleRes: Int
        get() = R.string.sns_documents_reviewing_title

    /**
     * The base binds this adapter to the list and feeds it the view model's documents.
     */
    override val listAdapter: BaseListAdapter<Document, *> = PendingDocumentAdapter()
}
