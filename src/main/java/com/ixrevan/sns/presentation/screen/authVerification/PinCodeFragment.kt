/*
 * Shows a screen where the user types a verification code sent to an email address or phone,
 * checks it once every box is filled, and offers a new code after a countdown. createFragment
 * stores a RequestCodeResponse in the arguments, and onCreate copies it into the view model's
 * codeResponse. That value then sets the title, the subtitle, the number of boxes, the timer
 * length and the ids used by the check and resend calls. A resend replaces codeResponse through
 * sendVerificationResult. A check result either resets the field with an error or swaps in
 * StatusFragment. Failures from checkCodeError show under the field.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.showKeyboard
import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.data.model.verification.CodeStatus
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.R
import com.ixrevan.sns.core.widget.pincode.SNSSquarePinField
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment
import java.util.concurrent.TimeUnit

internal class PinCodeFragment : BaseScreenFragment<SNSCheckVerificationCodeViewModel>() {

    override val layoutId: Int get() = R.layout.fragment_pin_code

    /**
     * Returns the same instance as viewModel, so the base class and this class share one view
     * model.
     */
    override val baseViewModel: BaseViewModel get() {
        return viewModel
    }

    companion object {
        /**
         * onCreate reads the response back under "RESULT". A fragment built any other way has no
         * arguments, and requireArguments throws there.
         */
        fun createFragment(requestCodeResponse: RequestCodeResponse): Fragment {
            return PinCodeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("RESULT", requestCodeResponse)
                }
            }
        }

        /**
         * Tick interval of the countdown, so onTick runs about once a second.
         */
        private val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)
    }

    /**
     * Scoped to this fragment. The factory gets the fragment, the service locator and the raw
     * arguments.
     */
    override val viewModel by viewModels<SNSCheckVerificationCodeViewModel> {
        CheckVerificationCodeViewModelFactory(
            this,
            serviceLocator,
            arguments
        )
    }

    private val identifierType: IdentifierType by lazy {
        // An identifierType that matches no constant gives UNKNOWN.
        IdentifierType.valueOf(viewModel.codeResponse.identifierType)
    }

    /**
     * These lookups return null before the view exists or after it is destroyed, so each caller
     * uses a safe call.
     */
    private fun getTitleView(): TextView? {
        return view?.findViewById<TextView>(R.id.titleView)
    }

    private fun getSubtitleView(): TextView? {
        return view?.findViewById<TextView>(R.id.subtitleView)
    }

    private fun getResendButton(): TextView? {
        return view?.findViewById<TextView>(R.id.resendButton)
    }

    private fun getHeaderView(): TextView? {
        return view?.findViewById<TextView>(R.id.headerView)
    }

    private fun getPinField(): SNSSquarePinField? {
        return view?.findViewById<SNSSquarePinField>(R.id.pinField)
    }

    private fun getErrorLayout(): TextInputLayout? {
        return view?.findViewById<TextInputLayout>(R.id.errorLayout)
    }

    /**
     * Pads to two digits, so 5 becomes "05" and 65 seconds reads "1:05".
     */
    private fun formatSeconds(seconds: Long): String {
        return String.format("%02d", seconds)
    }

    /**
     * Built at first read from the codeResponse of that moment, and 60 seconds when
     * timeToResendInSec is null. Because it is lazy, a later codeResponse from a resend does not
     * change the length. Each start() begins the same full countdown again, e.g. 90 s gives a
     * first label of 1:30.
     */
    private val resendTimer: CountDownTimer by lazy {
        object : CountDownTimer(
            viewModel.codeResponse.timeToResendInSec?.let { TimeUnit.SECONDS.toMillis(it) }
                ?: TimeUnit.SECONDS.toMillis(60),
            oneSecondMillis
        ) {

            override fun onTick(millisUntilFinished: Long) {
                // Seconds within the current minute, shown as m:ss
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                val sec = formatSeconds(seconds)
                // toMinutes truncates, so 89,400 ms gives 1 minute and 29 seconds and reads
                // "1:29".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                // Touching views or resources is skipped when the fragment is not added.
                if (isAdded) {
                    getResendButton()?.isEnabled = false
                    getResendButton()?.text = getLocalizedText(R.string.sns_verification_code_resend_timer).toString()
                        .replace("{time}", "$minutes:$sec")
                }
            }

            // Re-enables the button and restores the plain resend label once the countdown ends.
            override fun onFinish() {
                if (isAdded) {
                    getResendButton()?.isEnabled = true
                    getResendButton()?.text = getLocalizedText(R.string.sns_verification_code_resend).toString()
                }
            }
        }
    }

    private fun startResendTimer() {
        resendTimer.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before identifierType or resendTimer is first read, since both lazily read
        // codeResponse. The "RESULT" key must match the one written in createFragment.
        viewModel.codeResponse =
            requireArguments()["RESULT"] as RequestCodeResponse
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If verificationCodeLength is null, the return leaves onViewCreated at once. The header,
        // listeners, timer, keyboard and observers below are then never set up.
        getPinField()?.setNumberOfFields(
            viewModel.codeResponse.verificationCodeLength ?: return
        )
        getHeaderView()?.text = getLocalizedText(R.string.sns_verification_code_header)

        // For any other type the title keeps whatever the layout gives it.
        when (identifierType) {
            IdentifierType.EMAIL -> getTitleView()?.text = getLocalizedText(R.string.sns_verification_code_email_title)
            IdentifierType.PHONE -> getTitleView()?.text = getLocalizedText(R.string.sns_verification_code_phone_title)
            else -> {
            }
        }

        when (identifierType) {
            // Replaces the "{type}" placeholder named by identifierType.type; a missing identifier becomes
            // an empty string.
            IdentifierType.EMAIL -> getSubtitleView()?.text = getLocalizedText(R.string.sns_verification_code_email_subtitle).toString()
                .replace("{${identifierType.type}}", viewModel.codeResponse.identifier ?: "")
            IdentifierType.PHONE -> getSubtitleView()?.text = getLocalizedText(R.string.sns_verification_code_phone_subtitle).toString()
                .replace("{${identifierType.type}}", viewModel.codeResponse.identifier ?: "")
            else -> {
            }
        }

        // Starting label only. The timer's ticks soon replace it with the countdown and disable
        // the button.
        getResendButton()?.text = getLocalizedText(R.string.sns_verification_code_resend)

        // Sends the entered code with codeResponse.id, or an empty id when that is null. Because
        // handleResponse replaces codeResponse, checks after a resend use the new id.
        getPinField()?.setOnTextCompleteListener {
            viewModel.checkCode(viewModel.codeResponse.id ?: "", it)
            false
        }

        // Any edit clears the error under the field, so an error lasts only until the user types
        // again.
        getPinField()?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                getErrorLayout()?.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        getResendButton()?.setOnClickListener {
            resendCode(it)
        }

        // Runs on each new view, so the resend button stays disabled until the countdown ends.
        startResendTimer()

        getPinField()?.let { showKeyboard(it) }

        // Replaces codeResponse with the resend reply. identifierType and resendTimer are lazy and
        // keep the values read earlier.
        viewModel.sendVerificationResult.observe(viewLifecycleOwner, this::handleResponse)
        // Only RETRY, VERIFIED and REJECTED are passed on, so the CREATED and UNKNOWN branches of
        // handleStatus are not reached from here.
        viewModel.checkCodeResult.observe(viewLifecycleOwner) { response ->
            when (CodeStatus.valueOf(response.status)) {
                CodeStatus.RETRY, CodeStatus.VERIFIED, CodeStatus.REJECTED -> handleStatus(response)
                else -> {
                }
            }
        }
        // handleError ignores a null exception.
        viewModel.checkCodeError.observe(viewLifecycleOwner, this::handleError)
    }

    override fun onDestroyView() {
        // onViewCreated starts the timer again with a new view.
        resendTimer.cancel()
        super.onDestroyView()
    }

    private fun resendCode(view: View) {
        // Restarts the countdown before the request, so the button is disabled again at the next
        // tick.
        startResendTimer()
        getErrorLayout()?.error = null
        // Sends the stored identifier type and identifier, using empty strings when they are null.
        viewModel.sendVerification(
            viewModel.codeResponse.identifierType ?: "",
            viewModel.codeResponse.identifier ?: ""
        )
    }

    private fun handleResponse(response: RequestCodeResponse) {
        viewModel.codeResponse = response
    }

    private fun handleError(e: Exception?) {
        e?.let {
            showError(it)
        }
    }

    private fun showError(e: Exception) {
        // An ApiError shows its description, a ThrowableError its localized message, and any other
        // exception a fixed English text.
        val errorText = when (e) {
            is SdkEvent.NetworkError -> {
                getLocalizedText(R.string.sns_verification_code_network_error)
            }
            is SdkEvent.ApiError -> {
                e.description
            }
            is SdkEvent.ThrowableError -> {
                e.localizedMessage
            }
            else -> {
                "Unknown exception"
            }
        }
        getErrorLayout()?.error = errorText
    }

    private fun handleStatus(response: RequestCodeResponse) {
        // Begun up front, but only the VERIFIED and REJECTED branch reaches commit. The other
        // branches return first.
        val transaction = parentFragmentManager.beginTransaction()
        when (CodeStatus.valueOf(response.status)) {
            CodeStatus.CREATED -> {
                return
            }
            CodeStatus.VERIFIED, CodeStatus.REJECTED -> {
                // Puts StatusFragment in the verification container under the tag
                // "SNSCheckStatusFragment".
                transaction.replace(
                    R.id.verification_container,
                    StatusFragment.newInstance(response),
                    "SNSCheckStatusFragment"
                )
            }
            CodeStatus.RETRY -> {
                // The field is cleared before the error is set because the text watcher above
                // clears the error when the text changes.
                getPinField()?.setText("")
                getErrorLayout()?.error = getLocalizedText(R.string.sns_verification_code_retry_error)
                return
            }
            CodeStatus.UNKNOWN -> {
                getPinField()?.setText("")
                // An UNKNOWN identifier type shows an empty error text.
                val error = when (identifierType) {
                    IdentifierType.EMAIL -> getLocalizedText(R.string.sns_verification_code_email_error)
                    IdentifierType.PHONE -> getLocalizedText(R.string.sns_verification_code_phone_error)
                    IdentifierType.UNKNOWN -> ""
                }
                getErrorLayout()?.error = error
                return
            }
        }
        // Adding to the back stack lets Back undo the replacement and return to this screen.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
