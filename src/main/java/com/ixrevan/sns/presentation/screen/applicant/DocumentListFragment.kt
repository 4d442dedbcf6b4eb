/*
 * Gives the review base its view model, layout and list view, then sets the title text once the
 * base has bound the list and the data. Subclasses supply only a title resource and an adapter.
 */
package com.ixrevan.sns.presentation.screen.applicant

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.BaseViewModel

/**
 * A plain list of the applicant's documents under a title; the stage screens differ in the title
 * and in how their adapter shows a document.
 */
internal abstract class DocumentListFragment : ReviewBaseFragment() {

    @get:StringRes
    abstract val titleRes: Int

    /**
     * Scoped to this fragment, so each list screen has its own DocumentsViewModel; reviewViewModel
     * hands the same instance to the base.
     */
    override val viewModel by viewModels<DocumentsViewModel>()

    override val layoutId: Int
        get() = R.layout.sns_fragment_documents

    override val reviewViewModel: BaseViewModel
        get() = viewModel

    override val listView: RecyclerView?
        get() = view?.findViewById(R.id.sns_documents_list)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super, so the list and its data are set before the title text is looked up
        // through getLocalizedText.
        view.findViewById<TextView>(R.id.sns_title).text = getLocalizedText(titleRes)
    }
}
