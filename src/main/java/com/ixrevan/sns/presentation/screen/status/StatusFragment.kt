/*
 * Shows one document screen inside this fragment's container, picked from the screen step that the
 * view model emits, and passes the view model's loading flag to the host activity. Each status
 * event is read once. Its step selects a child fragment built from the event's applicant and
 * documents, and a child transaction swaps that fragment in and adds it to the back stack. Both
 * the Skip step and the back button call onClose on the host instead.
 */
package com.ixrevan.sns.presentation.screen.status

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.data.model.ScreenStep
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.presentation.screen.applicant.require.RequireDocumentsFragment
import com.ixrevan.sns.presentation.screen.reviewed.ReviewedDocumentsFragment
import com.ixrevan.sns.presentation.screen.applicant.reviewing.ReviewingDocumentsFragment
import com.ixrevan.sns.presentation.screen.applicant.submitting.SubmittingDocumentsFragment
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment

internal class StatusFragment : BaseScreenFragment<StatusViewModel>() {

    companion object {
        fun createInstance(): Fragment = StatusFragment()
    }

    override val layoutId: Int get() = R.layout.fragment_status

    override val baseViewModel: BaseViewModel get() = viewModel

    /**
     * The factory gets this fragment, the service locator and the fragment's arguments. The
     * viewModels delegate keeps the instance across view recreation.
     */
    override val viewModel: StatusViewModel by viewModels {
        StatusViewModelFactory(this, serviceLocator, arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the view lifecycle so updates stop when the view is destroyed. A host that
        // does not implement ActivityCallback gets no loading calls.
        viewModel.loading.observe(viewLifecycleOwner) { show ->
            (activity as? ActivityCallback)?.showLoading(show)
        }

        viewModel.statusData.observe(
            viewLifecycleOwner,
            Observer { stateEvent ->
                val state = stateEvent?.getContentIfNotHandled() ?: return@Observer
                // The child fragment manager keeps the step screens nested in this fragment's
                // fragment_container.
                val transaction = childFragmentManager.beginTransaction()

                when (state.screenStep) {
                    ScreenStep.None -> transaction.replace(
                        R.id.fragment_container,
                        RequireDocumentsFragment.newInstance(state.applicant, state.documents), "RequireDocumentsFragment"
                    )

                    ScreenStep.Submitting -> transaction.replace(
                        R.id.fragment_container,
                        SubmittingDocumentsFragment.newInstance(state.applicant, state.documents),
                        "SubmittingDocumentsFragment"
                    )

                    ScreenStep.Reviewing -> transaction.replace(
                        R.id.fragment_container,
                        ReviewingDocumentsFragment.newInstance(state.applicant, state.documents), "ReviewingDocumentsFragment"
                    )

                    ScreenStep.Reviewed -> transaction.replace(
                        R.id.fragment_container,
                        ReviewedDocumentsFragment.newInstance(state.applicant, state.documents), "ReviewedDocumentsFragment"
                    )

                    // Skip adds no fragment to the transaction and asks the host to close.
                    ScreenStep.Skip -> (activity as? ActivityCallback)?.onClose()
                    else -> { /* nop */
                    }
                }
                // Every branch reaches these calls, including Skip and else, so the transaction is
                // committed whether or not a replace was added.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        )
    }

    /**
     * Back is routed to the host's onClose and does not pop the child back stack here.
     */
    override fun onBackPressed() {
        (activity as? ActivityCallback)?.onClose()
    }

}
