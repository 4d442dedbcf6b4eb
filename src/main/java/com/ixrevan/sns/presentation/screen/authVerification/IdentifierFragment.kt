/*
 * Collects either an email address or a phone number, depending on the IdentifierType stored in
 * the arguments by newInstance, and asks the view model to send a verification code to it.
 * onViewCreated sets up the texts and shows the input that matches the type. It subscribes to the
 * view model's result, error and loaded-data streams, then calls getConfig so the phone mask can
 * be built. Pressing submit disables the button until either a successful result swaps in
 * PinCodeFragment or an error turns the button back on.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.widget.phone.PhoneMaskController
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment
import com.ixrevan.sns.presentation.util.EmailValidator

internal class IdentifierFragment : BaseScreenFragment<SNSEmailVerificationViewModel>() {

    /**
     * Scoped to this fragment rather than the activity; the factory receives the fragment
     * arguments.
     */
    override val viewModel: SNSEmailVerificationViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = { VerificationViewModelFactory(this, serviceLocator, arguments) },
    )

    override val layoutId: Int get() = R.layout.fragment_identifier

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findDescriptionView()?.text = getLocalizedText(R.string.identifier_description)

        // Reads back the enum that newInstance stored with putSerializable.
        val type = arguments?.get(KEY_VALIDATION_IDENTIFIER) as IdentifierType
        when (type) {
            IdentifierType.EMAIL -> findTitleView()?.text = getLocalizedText(R.string.identifier_email_title)
            IdentifierType.PHONE -> findTitleView()?.text = getLocalizedText(R.string.identifier_phone_title)
            else -> Unit
        }
        when (type) {
            IdentifierType.EMAIL -> findSubtitleView()?.text = getLocalizedText(R.string.identifier_email_subtitle)
            IdentifierType.PHONE -> findSubtitleView()?.text = getLocalizedText(R.string.identifier_phone_subtitle)
            else -> Unit
        }

        // Only the input that matches the type is visible; UNKNOWN hides both the phone and email
        // layouts.
        findPhoneLayout()?.visibility = if (type == IdentifierType.PHONE) View.VISIBLE else View.GONE
        findPhoneIconView()?.visibility = if (type == IdentifierType.PHONE) View.VISIBLE else View.GONE
        findEmailLayout()?.visibility = if (type == IdentifierType.EMAIL) View.VISIBLE else View.GONE
        findEmailEditText()?.hint = getLocalizedString(R.string.identifier_email_hint)

        findSubmitButton()?.text = getLocalizedText(R.string.identifier_submit)
        // The type is captured once here, so every click takes the same branch in onSubmitClick.
        findSubmitButton()?.setOnClickListener {
            onSubmitClick(type, it)
        }

        // Observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        viewModel.sendVerificationResult.observe(viewLifecycleOwner) {
            showCheckCodeFragment(it)
        }

        // The phone mask and country picker are only attached when this data arrives, so the phone
        // field is unmasked until then.
        viewModel.loadedData.observe(viewLifecycleOwner) {
            showCountryDropdown(it)
        }

        // Loads the countries and the config that the phone mask needs.
        viewModel.getConfig()

        viewModel.sendVerificationError.observe(viewLifecycleOwner) {
            showError(it)
        }

        // Editing the phone number clears any error shown from an earlier request.
        findPhoneLayout()?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                findPhoneLayout()?.error = null
                findPhoneLayout()?.isErrorEnabled = false
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findEmailLayout()?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                findEmailLayout()?.error = null
                findEmailLayout()?.isErrorEnabled = false

                // Each edit recomputes whether submit is enabled from the email's validity; the
                // phone watcher leaves the button alone.
                findSubmitButton()?.isEnabled = EmailValidator.isValid(s.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun findTitleView() = view?.findViewById<TextView>(R.id.identifier_title)

    private fun findSubtitleView() = view?.findViewById<TextView>(R.id.identifier_subtitle)

    private fun findEmailLayout() = view?.findViewById<TextInputLayout>(R.id.identifier_email_layout)

    private fun findPhoneIconView() = view?.findViewById<ImageView>(R.id.identifier_phone_icon)

    private fun findSubmitButton() = view?.findViewById<Button>(R.id.identifier_submit)

    private fun findEmailEditText() = view?.findViewById<TextInputEditText>(R.id.identifier_email)

    private fun findPhoneLayout() = view?.findViewById<TextInputLayout>(R.id.identifier_phone_layout)

    private fun findPhoneEditText() = view?.findViewById<TextInputEditText>(R.id.identifier_phone)

    private fun findDescriptionView() = view?.findViewById<TextView>(R.id.identifier_description)

    /**
     * Email input is checked locally before sending, while phone input is sent as typed. Both
     * paths disable submit to block repeat requests until showError re-enables it. UNKNOWN does
     * nothing.
     */
    private fun onSubmitClick(type: IdentifierType, view: View) = when (type) {
        IdentifierType.EMAIL -> {
            val emailEditText = findEmailEditText()
            val text = emailEditText?.editableText?.toString() ?: ""
            if (validateEmail(text)) {
                findSubmitButton()?.isEnabled = false
                viewModel.sendVerification(type.type, findEmailEditText()?.text.toString())
            }
            Unit
        }
        IdentifierType.PHONE -> {
            findSubmitButton()?.isEnabled = false
            viewModel.sendVerification(type.type, findPhoneEditText()?.text.toString())
        }
        else -> Unit
    }

    /**
     * The pin screen replaces this fragment in verification_container, and the transaction adds no
     * back stack entry.
     */
    private fun showCheckCodeFragment(response: RequestCodeResponse) {
        parentFragmentManager.beginTransaction().apply {
            replace(R.id.verification_container, PinCodeFragment.createFragment(response), "CheckVerificationCodeFragment")
        }.commit()
    }

    private fun showCountryDropdown(loadedData: SNSEmailVerificationViewModel.LoadedData) {
        val phoneMask = PhoneMaskController(requireContext(), loadedData.appConfig)
        // Returns early when the view or the phone layout is gone, so the mask is not attached.
        val phoneInputLayout = findPhoneLayout() ?: return
        // The default country is the entry whose code equals currentCountryKey; a null map becomes
        // an empty map, and if no entry matches, defCountry is null.
        val defCountry = Country.fromMap(loadedData.countriesData.countriesMap ?: emptyMap())
            .find { it.code == loadedData.countriesData.currentCountryKey }

        phoneMask.attach(phoneInputLayout, findPhoneIconView(), defCountry)
        phoneMask.bindFlagClick(parentFragmentManager)
    }

    /**
     * Maps each error kind to a message, using the API description for ApiError and a localized
     * string for GenericError.
     */
    private fun showError(e: Exception) {
        val error = when (e) {
            is SdkEvent.ApiError -> e.description
            is SdkEvent.GenericError -> getLocalizedText(R.string.identifier_request_error)
            is SdkEvent.WrappedError -> e.localizedMessage
            else -> "Unknown exception"
        }

        // Sets the message on both layouts because only the visible one is seen, then lets the
        // user retry.
        findEmailLayout()?.error = error
        findPhoneLayout()?.error = error

        findSubmitButton()?.isEnabled = true
    }

    /**
     * Shows or clears the invalid-email error as a side effect and returns the same validity
     * result.
     */
    private fun validateEmail(text: String): Boolean {
        val isValid = EmailValidator.isValid(text)
        if (isValid) {
            findEmailLayout()?.error = null
        } else {
            findEmailLayout()?.error = getLocalizedText(R.string.identifier_email_invalid)
        }
        return isValid
    }

    companion object {
        private const val KEY_VALIDATION_IDENTIFIER = "ValidationIdentifier"

        /**
         * Keeping the type in the arguments bundle lets the fragment framework restore it when the
         * fragment is recreated.
         */
        fun newInstance(type: IdentifierType): Fragment = IdentifierFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(KEY_VALIDATION_IDENTIFIER, type)
            arguments = bundle
        }
    }
}
