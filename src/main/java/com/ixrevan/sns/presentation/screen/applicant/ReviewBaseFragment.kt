/*
 * Wires up a document list screen. When the view is created, the list gets a vertical layout
 * manager and the adapter, the adapter follows the view model's documents, and the applicant and
 * documents from the arguments are handed to the view model.
 */
package com.ixrevan.sns.presentation.screen.applicant

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment

/**
 * Base of the screens that list the applicant's documents. The applicant and documents come from
 * the "ARGS_APPLICANT" and "ARGS_DOCUMENTS" arguments; they are handed to the view model, which
 * then builds its texts, and the documents fill [listAdapter] in [listView].
 */
internal abstract class ReviewBaseFragment : BaseScreenFragment<ApplicantViewModel>() {

    companion object {
        /**
         * These keys match the ones read back in onViewCreated.
         */
        fun documentArguments(applicant: Applicant, documents: List<Document>): Bundle =
            bundleOf("ARGS_APPLICANT" to applicant, "ARGS_DOCUMENTS" to ArrayList(documents))
    }

    abstract val listAdapter: BaseListAdapter<Document, *>

    abstract val reviewViewModel: BaseViewModel

    abstract val listView: RecyclerView?

    override val baseViewModel: BaseViewModel
        get() = reviewViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is bound when the subclass has no list view.
        listView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = listAdapter
        }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and start
        // again for a new view.
        viewModel.documents.observe(viewLifecycleOwner) { listAdapter.setItems(it) }

        // Without arguments or an applicant the view model gets no data, and a missing document
        // list becomes an empty one.
        val args = arguments ?: return
        val applicant = args.getParcelable<Applicant>("ARGS_APPLICANT") ?: return
        val documents = args.getParcelableArrayList<Document>("ARGS_DOCUMENTS").orEmpty()
        // The review result is null when the applicant has no review.
        viewModel.setData(applicant, documents, applicant.review?.reviewResult)
        viewModel.onErrorHandled()
    }
}
