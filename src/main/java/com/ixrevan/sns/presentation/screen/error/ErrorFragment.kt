/*
 * Shows a warning screen for a failure that newInstance stores in the fragment arguments. The same
 * arguments bundle goes to ErrorViewModelFactory through the viewModels delegate. onViewCreated
 * fills in the warning image, the localized title and subtitle, and the button, whose click passes
 * control to the view model's emitState. getErrorResult later reads the stored failure back to
 * report its exception.
 */
package com.ixrevan.sns.presentation.screen.error

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.listener.ImageLoader
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.status
import com.ixrevan.sns.presentation.screen.error2.FsmScreenFragment

internal class ErrorFragment : FsmScreenFragment<ErrorViewModel>() {

    companion object {

        /**
         * The failure is stored under "arg_error", the key that getErrorResult reads back, so the
         * two must change together.
         */
        fun newInstance(error: ErrorInfo.Failure): Fragment {
            return ErrorFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("arg_error", error)
                }
            }
        }

    }

    /**
     * Hands the base class the same lazily created viewModel, so reading this property is enough
     * to create it.
     */
    override val baseViewModel: BaseViewModel
        get() = viewModel

    /**
     * Created on first access, with the fragment as saved-state owner and its arguments as the
     * default values for the SavedStateHandle.
     */
    override val viewModel by viewModels<ErrorViewModel> {
        ErrorViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Each access runs findViewById again, so these getters give null before the view exists or
     * after it is destroyed, and every use of them is null-safe.
     */
    private val imageView: SNSImageView?
        get() = view?.findViewById(R.id.sns_image)

    private val titleView: TextView?
        get() = view?.findViewById(R.id.sns_title)

    private val subtitleView: TextView?
        get() = view?.findViewById(R.id.sns_subtitle)

    private val actionButton: Button?
        get() = view?.findViewById(R.id.sns_primary_button)

    override val layoutId: Int get() = R.layout.sns_fragment_error

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView?.status = ImageStatus.PENDING
        // Without an image loader, the image drawable is set to null.
        imageView?.setImageDrawable(
            SdkInstanceHolder.imageLoader?.getDrawable(
                requireContext(),
                ImageLoader.Icon.WARNING.resId()
            )
        )
        // Texts come from getLocalizedText, not straight from resources, so localization rules in
        // the base class apply to them.
        titleView?.text = getLocalizedText(R.string.sns_error_title)
        subtitleView?.text = getLocalizedText(R.string.sns_error_subtitle)
        actionButton?.apply {
            text = getLocalizedText(R.string.sns_error_button)
            setOnClickListener { viewModel.emitState() }
        }
    }

    /**
     * Reports the exception carried by the error passed in the arguments, if any.
     */
    override fun getErrorResult(): ScreenResult {
        // If there are no arguments, or the key holds something other than a Failure, the safe
        // cast gives null, and the ErrorResult then carries a null exception.
        return ScreenResult.ErrorResult((arguments?.getSerializable("arg_error") as? ErrorInfo.Failure)?.exception)
    }

}
