/*
 * Shows the full-screen rejected-application message: an icon, a localized title and description,
 * and a more-info button. Tapping the button makes the view model emit a new default rejected
 * error, which the base fragment's observer passes to the host activity. Links in the description
 * go to the view model, and the error given to newInstance supplies the exception for the screen
 * result.
 */
package com.ixrevan.sns.presentation.screen.error.rejected

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.common.setOnUrlClickListener
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.data.listener.ImageLoader
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.bind
import com.ixrevan.sns.presentation.screen.error2.FsmScreenFragment

internal class RejectedFragment : FsmScreenFragment<RejectedViewModel>() {

    companion object {
        /**
         * The error is stored under "arg_error", the same key getErrorResult reads back, so the
         * two must stay in step.
         */
        internal fun newInstance(error: ErrorInfo.RejectedError): Fragment = RejectedFragment().apply {
            arguments = Bundle().apply { putSerializable("arg_error", error) }
        }
    }

    override val layoutId: Int
        get() = R.layout.snsd_fsm_rejected
    override val viewModel: RejectedViewModel by viewModels<RejectedViewModel>(factoryProducer = {
        RejectedViewModelFactory(this, serviceLocator, arguments)
    })

    /**
     * Each of these getters looks the view up on every access and yields null when the fragment
     * has no view.
     */
    private val findIconView: SNSImageView?
        get() = view?.findViewById(R.id.imgIcon)

    private val findTitleView: TextView?
        get() = view?.findViewById(R.id.tvTitle)

    private val findDescriptionView: TextView?
        get() = view?.findViewById(R.id.tvDescription)

    private val findRetryButton: Button?
        get() = view?.findViewById(R.id.btnRetry)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findIconView?.let { bind(it, ImageStatus.REJECTED) }

        // With no image loader set in SdkInstanceHolder, the drawable passed here is null.
        findIconView?.setImageDrawable(SdkInstanceHolder.imageLoader?.getDrawable(requireContext(), ImageLoader.Placeholder.FAILURE.resId()))
        findTitleView?.text = getLocalizedString(R.string.SNSMobileSDK_FSM_app_rejected_title).toSpanned(requireContext())
        findDescriptionView?.text = getLocalizedString(R.string.SNSMobileSDK_FSM_app_rejected_description).toSpanned(requireContext())
        findDescriptionView?.setOnUrlClickListener { viewModel.onUrlClicked(it) }

        findRetryButton?.text = getLocalizedText(R.string.SNSMobileSDK_FSM_app_rejected_button_moreinfo)
        // emitState sends a default RejectedError, not the one from the arguments.
        findRetryButton?.setOnClickListener { viewModel.emitState() }
    }

    /**
     * A missing argument, or one of another type, gives an ErrorResult with a null exception.
     */
    override fun getErrorResult(): ScreenResult = ScreenResult.ErrorResult((arguments?.getSerializable("arg_error") as? ErrorInfo.RejectedError)?.exception)

}
