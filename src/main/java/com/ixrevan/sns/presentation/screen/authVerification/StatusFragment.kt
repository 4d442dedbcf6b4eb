/*
 * Shows the result of a code verification taken from a RequestCodeResponse in the arguments, then
 * closes the host activity. newInstance stores the response under the "status" key and
 * onViewCreated reads it back, picking an icon and a phone or email message from the status and
 * identifier type. A verified code closes on its own after one second, while a rejected code
 * reveals the close button, which stays hidden otherwise. Both paths end in requestClose, which
 * acts only when the activity is an SNSAppActivity.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.data.model.verification.CodeStatus
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.core.widget.StatusBinder
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment
import java.util.concurrent.TimeUnit

internal class StatusFragment : BaseScreenFragment<StatusViewModel>() {

    companion object {
        /**
         * The response is stored as a Parcelable under "status", the key onViewCreated reads back.
         */
        fun newInstance(requestCodeResponse: RequestCodeResponse): Fragment {
            val fragment = StatusFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("status", requestCodeResponse)
            }
            return fragment
        }
    }

    override val viewModel: StatusViewModel by viewModels()
    override val baseViewModel: BaseViewModel get() = viewModel

    /**
     * Views are looked up on each access, so they are null before the view is created or after it
     * is destroyed.
     */
    private val statusIcon: ImageView? get() = view?.findViewById(R.id.verificationStatusImg)
    private val statusText: TextView? get() = view?.findViewById(R.id.verificationStatusText)

    private val actionButton: SNSPrimaryButton? get() = view?.findViewById(R.id.closeButton)

    override val layoutId: Int get() = R.layout.fragment_sns_status

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a stored response the screen keeps its layout defaults and sets up no button.
        val response = requireArguments().getParcelable<RequestCodeResponse>("status") ?: return

        // Hidden by default; only the REJECTED branch shows it, since a verified code closes by
        // itself.
        actionButton?.isVisible = false
        actionButton?.text = getLocalizedText(R.string.sns_close)
        actionButton?.setOnClickListener {
            onButtonClick(it)
        }

        // valueOf throws IllegalArgumentException if status is not a CodeStatus name; any other
        // known status leaves the screen unchanged.
        when (CodeStatus.valueOf(response.status)) {
            CodeStatus.VERIFIED -> {
                statusIcon?.let { StatusBinder.bind(it, ImageStatus.APPROVED) }
                // identifierType is compared with the type string of each IdentifierType; an
                // unmatched type gives empty text.
                statusText?.text = when (response.identifierType) {
                    IdentifierType.PHONE.type -> getLocalizedText(R.string.sns_verification_code_approved_phone_description)
                    IdentifierType.EMAIL.type -> getLocalizedText(R.string.sns_verification_code_approved_email_description)
                    else -> ""
                }
                // Set after StatusBinder.bind, so this drawable is the icon that ends up shown.
                statusIcon?.setImageResource(R.drawable.sns_ic_status_approved)
                // Close automatically once the success state has been shown
                view.postDelayed({ onAutoClose() }, TimeUnit.SECONDS.toMillis(1L))
            }
            CodeStatus.REJECTED -> {
                statusIcon?.let { StatusBinder.bind(it, ImageStatus.REJECTED) }
                statusText?.text = when (response.identifierType) {
                    IdentifierType.PHONE.type -> getLocalizedText(R.string.sns_verification_code_declined_phone_description)
                    IdentifierType.EMAIL.type -> getLocalizedText(R.string.sns_verification_code_declined_email_description)
                    else -> ""
                }
                statusIcon?.setImageResource(R.drawable.sns_ic_status_rejected)
                // A rejected result stays on screen until the user presses this button.
                actionButton?.isVisible = true
            }
            else -> {
            }
        }
    }

    private fun onButtonClick(view: View) {
        requestClose()
    }

    /**
     * Runs one second after a VERIFIED result is shown, posted on the fragment's view.
     */
    private fun onAutoClose() {
        requestClose()
    }

    /**
     * Does nothing when the fragment is detached or hosted by another activity type.
     */
    private fun requestClose() {
        activity?.let {
            (it as? SNSAppActivity)?.close()
        }
    }
}
