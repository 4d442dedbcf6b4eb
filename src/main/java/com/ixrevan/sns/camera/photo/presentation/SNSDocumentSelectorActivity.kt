/*
 * Lets the user pick a country and then an identity document type, and returns both to the caller
 * as the activity result. onCreate fills the static texts from localization keys built from the
 * document type, with a "defaults" key as fallback, and subscribes to the view model's LiveData.
 * When countries arrive, setupCountrySelector wires the autocomplete field, and each edit is
 * reported to the view model. The view model then publishes document types, which are rendered as
 * rows. A row click goes back to the view model, and its selectedDocument value ends the activity
 * with RESULT_OK.
 */
package com.ixrevan.sns.camera.photo.presentation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.transition.TransitionManager
import com.ixrevan.sns.camera.photo.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.base.SNSBaseActivity
import com.ixrevan.sns.core.presentation.support.SupportFragmentProvider
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.FlagLoader
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.usecase.CountryResultData
import com.ixrevan.sns.core.usecase.DocumentsUseCase
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.SNSCountrySelectorView
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.core.widget.country.CountryAdapter

class SNSDocumentSelectorActivity : SNSBaseActivity() {

    override fun getLayoutId(): Int = R.layout.sns_activity_document_selector

    override val baseViewModel: BaseViewModel get() = viewModel

    /**
     * Each view getter calls findViewById on every access and is null when the layout lacks that
     * id, so every use below goes through a safe call.
     */
    private val titleView: TextView? get() = findViewById(R.id.sns_title)
    private val countrySelectorView: SNSCountrySelectorView? get() = findViewById(R.id.sns_country_selector)
    private val idDocPromptView: TextView? get() = findViewById(R.id.sns_iddoc_prompt)
    private val emptyListView: TextView? get() = findViewById(R.id.sns_iddoc_empty)
    private val documentsContainer: ViewGroup? get() = findViewById(R.id.sns_documents_container)
    private val footerView: TextView? get() = findViewById(R.id.sns_footer)
    private val toolbar: SNSToolbarView? get() = findViewById(R.id.sns_toolbar)
    /**
     * Read from the launching intent on each access; createIntent stores it, and it fills the %s
     * slot of every localization key built in this class.
     */
    private val documentType: String get() = intent.getStringExtra(EXTRA_DOCUMENT_TYPE) ?: ""

    /**
     * Created lazily on first access; the factory receives the whole extras bundle, including the
     * session and applicant put there by createIntent.
     */
    protected val viewModel: DocumentSelectorViewModel by viewModels {
        DocumentSelectorViewModelFactory(this, serviceContainer, intent.extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = documentType
        // For a type "identity" this gives "sns_step_identity_selector_country_prompt", and
        // getLocalizedString is also given "sns_step_defaults_selector_country_prompt" as the
        // fallback key.
        val promptKey = String.format("sns_step_%s_selector_country_prompt", type)
        val globalPromptKey = String.format("sns_step_%s_selector_country_prompt", "defaults")
        titleView?.text = AppInfo.getLocalizedString(this, promptKey, globalPromptKey)
        val inputHintKey = String.format("sns_step_%s_selector_country_placeholder", type)
        val globalInputHintKey = String.format("sns_step_%s_selector_country_placeholder", "defaults")
        countrySelectorView?.editor?.hint = AppInfo.getLocalizedString(this, inputHintKey, globalInputHintKey)
        supportActionBar?.title = null
        toolbar?.setOnCloseButtonClickListener {
            onBackPressed()
        }
        val footerKey = String.format("sns_step_%s_selector_footerHtml", type)
        val globalFooterKey = String.format("sns_step_%s_selector_footerHtml", "defaults")
        (AppInfo.getLocalizedString(this, footerKey, globalFooterKey).takeIf { it.isNotEmpty() })?.let {
            footerView?.run {
                text = AppInfo.fromHtml(it, this@SNSDocumentSelectorActivity)
                visibility = View.VISIBLE
                // Link taps are forwarded to the view model, and LinkMovementMethod is what makes
                // the links in the text react to taps at all.
                AppInfo.setOnLinkClickListener(this) { viewModel.onUrlClicked(it) }
                movementMethod = LinkMovementMethod()
            }
        }
        viewModel.isSupportRequested.observe(this) {
            // getContentIfNotHandled consumes the event once, so a re-delivered value does not
            // reopen support, and the tag lookup stops a second support fragment from being
            // stacked on top of one already shown.
            if (it?.getContentIfNotHandled() != null && supportFragmentManager.findFragmentByTag(TAG_SUPPORT_FRAGMENT) == null) {
                val fragment = SupportFragmentProvider.createSupportFragment()
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.sns_container, fragment, TAG_SUPPORT_FRAGMENT)
                    // Adding to the back stack lets Back remove the support fragment instead of
                    // closing the activity.
                    addToBackStack(null)
                }.commit()
            }
        }
        viewModel.countries.observe(this) { setupCountrySelector(it) }
        viewModel.documents.observe(this) { onDocTypesLoaded(it) }
        viewModel.selectedDocument.observe(this) { onSelectionResult(it) }
        // Cancel is the default result; only onSelectionResult replaces it, so leaving by Back or
        // the close button reports RESULT_CANCELED.
        setResult(RESULT_CANCELED)
    }

    private fun setupCountrySelector(countryResult: CountryResultData) {
        // A null name map yields an empty country list, and selectedCountry is null when the
        // current code is not among the countries.
        val (names, currentCountryCode) = countryResult
        val countries = Country.fromMap(names ?: emptyMap())
        val selectedCountry = countries.find { it.code == currentCountryCode }

        // Removes the preselected country name when the user starts typing in front of it
        countrySelectorView?.editor?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val countryName = countrySelectorView?.editor?.text.toString()
                // Matches a single character inserted at position 0 with nothing replaced, that
                // is, typing in front of the prefilled text. If the text still contains the
                // preselected country's string form, that part is removed, leaving the typed
                // character, with the cursor placed after it.
                if (start == 0 && before == 0 && count == 1) {
                    if (countrySelectorView?.editor?.text?.contains(selectedCountry.toString()) == true) {
                        countrySelectorView?.editor?.setText(
                            countrySelectorView?.editor?.text?.toString()?.replace(selectedCountry.toString(), "")
                        )
                        countrySelectorView?.editor?.setSelection(1)
                    }
                }
                viewModel.onCountrySelected(countryName)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Looks up the flag by a case-insensitive match of the whole typed text against country
        // names. When nothing matches, null is set as the drawable, which clears the icon.
        countrySelectorView?.editor?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                val countryName = countrySelectorView?.editor?.text.toString()
                viewModel.onCountrySelected(countryName)
                countrySelectorView?.leftIcon?.setImageDrawable(
                    countries.find { it.countryName.compareTo(countryName, true) == 0 }
                        ?.let { FlagLoader.load(it, this@SNSDocumentSelectorActivity) }
                )
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })

        // The adapter supplies the dropdown suggestions from the same country list used for flag
        // lookup.
        countrySelectorView?.editor?.setAdapter(
            CountryAdapter(this, R.layout.sns_country_item, countries)
        )
        selectCountry(selectedCountry)
        // On API 28 and above, focusing the field clears it, and the watchers then report an empty
        // name.
        countrySelectorView?.editor?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                countrySelectorView?.editor?.text = null
            }
        }
        // A tap clears the text only while no dropdown is open, so tapping inside an open
        // suggestion list keeps what was typed.
        countrySelectorView?.editor?.setOnClickListener {
            if (countrySelectorView?.editor?.isPopupShowing == false) {
                countrySelectorView?.editor?.text = null
            }
        }
        // Done closes the dropdown and returns true to consume the action; other actions fall
        // through to default handling.
        countrySelectorView?.editor?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                countrySelectorView?.editor?.dismissDropDown()
                true
            } else false
        }
        // Picking a suggestion only hides the keyboard; the chosen name reaches the view model
        // through the text watchers.
        countrySelectorView?.editor?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                countrySelectorView?.editor?.let { AppInfo.hideKeyboard(it) }
            }
        // When the dropdown closes with the field left empty, the preselected country is written
        // back.
        countrySelectorView?.editor?.setOnDismissListener {
            restoreCountry(selectedCountry)
        }
    }

    /**
     * setText with filter false fills the field without running the filter, so no dropdown opens.
     * Below API 28 the text is set after the short animation time, and then applyCountry also
     * closes the dropdown.
     */
    private fun selectCountry(country: Country?) {
        // Before Android P the text is set after a short delay
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            countrySelectorView?.editor?.postDelayed(
                { applyCountry(country) },
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            )
        } else {
            countrySelectorView?.editor?.setText(country?.countryName, false)
        }
    }

    /**
     * Only an empty field is restored; partially typed text is kept as it is.
     */
    private fun restoreCountry(country: Country?) {
        val countryName = countrySelectorView?.editor?.text
        if (countryName.isNullOrEmpty()) {
            selectCountry(country)
        }
    }

    private fun applyCountry(country: Country?) {
        countrySelectorView?.editor?.setText(country?.countryName, false)
        // Waits the long animation time before closing any dropdown that opened around the text
        // change.
        countrySelectorView?.editor?.postDelayed(
            { dismissCountryDropdown() },
            resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        )
    }

    private fun dismissCountryDropdown() {
        countrySelectorView?.editor?.dismissDropDown()
    }

    private fun onDocTypesLoaded(result: DocumentsUseCase.Result) {
        renderIdDocTypes(result.documents)
    }

    private fun onSelectionResult(result: Pair<String, DocTypeHelper>?) {
        // A null selection is ignored, so the activity finishes only once a pair is present.
        result ?: return
        val (countryCode, idDocType) = result
        val docType = idDocType.value
        val intent = Intent()
            .putExtra(RESULT_SELECTED_COUNTRY, countryCode)
            .putExtra(RESULT_SELECTED_ID_DOC_TYPE, docType)
        // The caller reads the country code and the document type value under the two RESULT_
        // keys.
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun renderIdDocTypes(documents: List<DocTypeHelper>) {
        // The empty message is hidden first; only the empty-list branch may show it again.
        emptyListView?.visibility = View.GONE

        val prompt: CharSequence
        if (documents.isNotEmpty()) {
            val promptKey = String.format("sns_step_%s_selector_iddoc_prompt", documentType)
            val globalPromptKey = String.format("sns_step_%s_selector_iddoc_prompt", "defaults")
            prompt = AppInfo.getLocalizedString(this, promptKey, globalPromptKey)
            if (prompt.isNotEmpty()) {
                idDocPromptView?.visibility = View.VISIBLE
                idDocPromptView?.text = prompt
            } else {
                idDocPromptView?.visibility = View.GONE
            }
            // Starting the transition before the container changes animates the removed and added
            // rows.
            documentsContainer?.let { TransitionManager.beginDelayedTransition(it) }
            documentsContainer?.removeAllViews()
            documents.forEach { document ->
                val docType = document.value
                val docName = DocTypeHelper.getTitle(docType, this)
                documentsContainer?.addView(
                    DocumentItemView(this).apply {
                        // The tag holds the wrapped document type alongside the row.
                        tag = DocTypeHelper.wrap(docType)
                        setTitle(docName)
                        // The icon is requested by the name "IdentityType/<type>"; there is no
                        // start icon when no image loader is set.
                        setIconStart(SdkInstanceHolder.imageLoader
                            ?.getDrawable(this@SNSDocumentSelectorActivity, "IdentityType/$docType"))
                        setIconEnd(ResourcesCompat.getDrawable(resources, R.drawable.sns_ic_arrow_end, theme))
                        setOnClickListener {
                            onDocTypeClicked(docType, it)
                        }
                    }
                )
            }
            documentsContainer?.visibility = View.VISIBLE
        } else {
            idDocPromptView?.visibility = View.GONE
            documentsContainer?.removeAllViews()
            documentsContainer?.visibility = View.GONE
            val countryName = countrySelectorView?.editor?.text
            // The empty-list message is shown only when the country field has text and its
            // localized string is non-empty, so a cleared field shows nothing.
            if (countryName != null && countryName.isNotEmpty()) {
                val key = String.format("sns_step_%s_selector_iddoc_listIsEmpty", documentType)
                val globalKey = String.format("sns_step_%s_selector_iddoc_listIsEmpty", "defaults")
                val emptyListMessage = AppInfo.getLocalizedString(this, key, globalKey)
                if (emptyListMessage.isNotEmpty()) {
                    emptyListView?.text = AppInfo.fromHtml(emptyListMessage, this)
                    emptyListView?.visibility = View.VISIBLE
                }
            }
        }

        // The container is passed to the SDK callbacks after both branches, when it has been
        // refilled or emptied.
        documentsContainer?.let {
            SdkInstanceHolder.callbacks?.handleView(it)
        }
    }

    private fun onDocTypeClicked(type: String, view: View) {
        // The click only goes to the view model; the activity ends later, when selectedDocument
        // publishes a pair.
        viewModel.onDocumentSelected(type)
    }

    companion object {
        private const val EXTRA_DOCUMENT_TYPE = "extra_document_type"
        private const val TAG_SUPPORT_FRAGMENT = "SNSSupportFragment"
        private const val RESULT_SELECTED_COUNTRY = "result_selected_country"
        private const val RESULT_SELECTED_ID_DOC_TYPE = "result_selected_id_doc_type"

        /**
         * The session and applicant use literal extra keys, while the document type uses
         * EXTRA_DOCUMENT_TYPE, which documentType reads back.
         */
        fun createIntent(context: Context, session: SNSSession, applicant: Applicant, documentType: String): Intent {
            return Intent(context, SNSDocumentSelectorActivity::class.java).apply {
                putExtra("sns_extra_session", session)
                putExtra("extra_applicant", applicant)
                putExtra(EXTRA_DOCUMENT_TYPE, documentType)
            }
        }
    }
}
