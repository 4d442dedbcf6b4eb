/*
 * Builds one input per applicant-data entry whenever the view model's list changes, loading the
 * country list first so that country fields can show names instead of codes. inputs keeps the
 * built inputs in display order. On submit they are read back into ApplicantData, with country
 * names turned back into codes. The view model's errors, completion flag, upload message and
 * success event drive the inputs, the button and the error text, and success asks the hosting
 * activity to end the flow.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.model.Field
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.presentation.BaseFragment
import com.ixrevan.sns.core.widget.SNSApplicantDataSelectionCountryFieldView
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataDocumentViewModel.ApplicantData
import kotlinx.coroutines.launch

/**
 * The applicant-data document: one input per field of the applicant's data set, the field's error
 * under it, and a submit button. A successful upload ends the flow.
 */
internal class ApplicantDataFragment : BaseFragment<ApplicantDataDocumentViewModel>() {

    /**
     * The factory gets this fragment's arguments, which carry the document type set by
     * newInstance.
     */
    override val viewModel: ApplicantDataDocumentViewModel by viewModels {
        ApplicantDataViewModelFactory(this, serviceLocator, arguments)
    }

    override val layoutId: Int get() = R.layout.fragment_sns_applicant_data

    /**
     * A shown field: its input layout, and the country view when it is a country field.
     */
    private class Input(val field: Field, val layout: TextInputLayout, val countryView: SNSApplicantDataSelectionCountryFieldView?)

    /**
     * Rebuilt by showFields; submit and the error observer both rely on it matching the views
     * shown.
     */
    private val inputs = mutableListOf<Input>()
    /**
     * Empty until the config loads, or when loading fails; country fields then show and send raw
     * values.
     */
    private var countries: List<Country> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val submitButton = ViewCompat.requireViewById<Button>(view, R.id.sns_applicant_data_submit)
        val errorView = ViewCompat.requireViewById<TextView>(view, R.id.sns_applicant_data_error)

        submitButton.setOnClickListener {
            // The previous upload message is cleared before the new submit.
            errorView.text = null
            viewModel.submitApplicantData(inputs.map { ApplicantData(it.field, valueOf(it)) }.asSequence())
        }
        /**
         * Each new list reloads the config in the view's coroutine scope, which is cancelled with
         * the view, and only then rebuilds the fields.
         */
        viewModel.getApplicantDataList().observe(viewLifecycleOwner) { list ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Without the config the country fields keep the typed text.
                countries = runCatching {
                    Country.fromMap(CountryMasks.countries(serviceLocator.commonSource.getAppConfig(serviceLocator.flowName)).orEmpty())
                }.getOrDefault(emptyList())
                showFields(ViewCompat.requireViewById(view, R.id.sns_applicant_data_fields), list)
            }
        }
        /**
         * Each input gets the first error for its field, or none, so errors on fields that are now
         * valid are cleared.
         */
        viewModel.getErrors().observe(viewLifecycleOwner) { errors ->
            inputs.forEach { input ->
                input.layout.error = errors.firstOrNull { it.field == input.field }?.let { getLocalizedText(it.error) }
            }
        }
        /**
         * Only true enables the button; false or null leaves it disabled.
         */
        viewModel.completed.observe(viewLifecycleOwner) { submitButton.isEnabled = it == true }
        /**
         * The event wrapper lets each upload failure message be shown only once.
         */
        viewModel.uploadStatus.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { errorView.text = it.localizedMessage }
        }
        /**
         * close removes the flow and shows the status again. A host other than SNSAppActivity
         * ignores the event.
         */
        viewModel.isSuccess.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { (activity as? SNSAppActivity)?.close() }
        }
    }

    private fun showFields(container: LinearLayout, list: List<ApplicantData>) {
        // Views and inputs are cleared together, so inputs always mirrors the container.
        container.removeAllViews()
        inputs.clear()
        // Maps field names to labels. A name missing here is used as its own hint.
        val labels = viewModel.getFilteredValues().value.orEmpty()
        val prefilled = viewModel.getPrefilledValues().value.orEmpty()
        list.forEach { data ->
            val name = when (val field = data.field) {
                is Field.Standard -> field.name.value
                is Field.Metadata -> field.name
            }
            // A standard field left out by the include / exclude lists is not shown.
            if (data.field is Field.Standard && viewModel.getFilteredValues().value?.containsKey(name) == false) return@forEach
            // An empty value falls back to the prefilled one, and then to an empty string.
            val value = data.value.ifEmpty { prefilled[name].orEmpty() }
            val input = if (isCountry(data.field)) {
                val countryView = SNSApplicantDataSelectionCountryFieldView(requireContext())
                countryView.items = countries
                // A value equal to a country's code shows that country's name; any other value is
                // shown as it is.
                countryView.value = countries.firstOrNull { it.code == value }?.countryName ?: value
                container.addView(countryView)
                Input(data.field, countryView.getInputLayout(), countryView)
            } else {
                val layout = TextInputLayout(requireContext())
                layout.addView(TextInputEditText(layout.context).apply { setText(value) })
                container.addView(layout)
                Input(data.field, layout, null)
            }
            input.layout.hint = labels[name] ?: name
            inputs.add(input)
        }
    }

    /**
     * A country field sends the code of the picked country (or the typed text when none matches).
     */
    private fun valueOf(input: Input): String {
        // Uses the country view's value when it has one, otherwise the edit text's content.
        val text = input.countryView?.value ?: input.layout.editText?.text?.toString()
        return if (input.countryView != null) {
            // Reverses the mapping made in showFields: a known country name sends its code, and
            // any other text is sent unchanged.
            countries.firstOrNull { it.countryName == text }?.code ?: text.orEmpty()
        } else {
            text.orEmpty()
        }
    }

    /**
     * A metadata field casts to null, which is not in the set, so it is never a country field.
     */
    private fun isCountry(field: Field) = (field as? Field.Standard)?.name in COUNTRY_FIELDS

    companion object {
        private val COUNTRY_FIELDS = setOf(FieldName.country, FieldName.countryOfBirth, FieldName.nationality)

        /**
         * The type goes in under "documentType" and reaches the view model through the factory's
         * arguments.
         */
        fun newInstance(documentType: String): Fragment = ApplicantDataFragment().apply {
            arguments = Bundle().apply { putString("documentType", documentType) }
        }
    }
}
