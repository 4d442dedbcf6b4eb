/*
 * Lists documents with the plain adapter and shows the primary button. A click picks the first
 * document, in list order, that is unsubmitted or rejected, and passes it to the view model, which
 * asks the host to open it.
 */
package com.ixrevan.sns.presentation.screen.applicant.require

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.documents.SimpleDocumentAdapter
import com.ixrevan.sns.presentation.screen.applicant.DocumentListFragment

/**
 * Screen of the None stage: lists the documents to provide; Start opens the first one still
 * needed.
 */
internal class RequireDocumentsFragment : DocumentListFragment() {

    companion object {
        fun newInstance(applicant: Applicant, documents: List<Document>): Fragment =
            RequireDocumentsFragment().apply { arguments = documentArguments(applicant, documents) }
    }

    override val titleRes: Int
        get() = R.string.sns_documents_require_title

    /**
     * Created once with the fragment; the base sets its items from the view model.
     */
    override val listAdapter: BaseListAdapter<Document, *> = SimpleDocumentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.sns_primary_button).apply {
            isVisible = true
            setOnClickListener {
                // Nothing happens when the documents are not loaded yet, or when all of them are
                // submitted and none is rejected. The view model applies the same test, so a
                // picked document always produces an open event.
                viewModel.documents.value?.firstOrNull { !it.isSubmitted || it.isRejected }
                    ?.let { viewModel.onDocumentChanged(it) }
            }
        }
    }
}
