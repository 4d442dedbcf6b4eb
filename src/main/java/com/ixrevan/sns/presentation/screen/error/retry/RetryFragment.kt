/*
 * Shows the retry error screen from its layout, where the retry button is the only control that
 * gets a handler. A tap makes the view model emit a fresh default RetryError, which the base
 * fragment's observer forwards to the host activity. The RetryError given to newInstance is kept
 * under "arg_error" and is read back only for its exception.
 */
package com.ixrevan.sns.presentation.screen.error.retry

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.presentation.screen.error2.FsmScreenFragment

internal class RetryFragment : FsmScreenFragment<RetryViewModel>() {

    companion object {
        internal fun newInstance(error: ErrorInfo.RetryError): Fragment = RetryFragment().apply {
            arguments = Bundle().apply { putSerializable("arg_error", error) }
        }
    }

    override val layoutId: Int
        get() = R.layout.snsd_fsm_retry
    override val viewModel: RetryViewModel by viewModels<RetryViewModel>(factoryProducer = {
        RetryViewModelFactory(this, serviceLocator, arguments)
    })

    private val findRetryButton: View?
        get() = view?.findViewById(R.id.btnRetry)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findRetryButton?.setOnClickListener { viewModel.emitState() }
    }

    /**
     * Missing arguments, or ones of another type, give an ErrorResult with a null exception.
     */
    override fun getErrorResult(): ScreenResult = ScreenResult.ErrorResult((arguments?.getSerializable("arg_error") as? ErrorInfo.RetryError)?.exception)

}
