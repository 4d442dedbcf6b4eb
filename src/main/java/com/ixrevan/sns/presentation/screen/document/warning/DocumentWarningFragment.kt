/*
 * Hosts the warning view model of one document step. newInstance packs the document, applicant,
 * picked doc type and country into the arguments, and the factory reads them back from saved state
 * under the same keys.
 */
package com.ixrevan.sns.presentation.screen.document.warning

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document

/**
 * The warning screen of one document step: capture, rotation check and doc-type sheet.
 */
internal class DocumentWarningFragment : BaseWarningFragment<WarningViewModel>() {

    /**
     * Created lazily on first access and scoped to this fragment. The factory gets the arguments,
     * so its saved-state handle starts with them.
     */
    override val viewModel: WarningViewModel by viewModels { WarningViewModelFactory(this, serviceLocator, arguments) }

    companion object {
        /**
         * @param idDocType the id doc type picked in the document selector; null on other steps
         * @param country the country code picked with it; null on other steps
         */
        fun newInstance(document: Document, applicant: Applicant, idDocType: String?, country: String?): Fragment =
            DocumentWarningFragment().apply {
                // These keys must match the ones WarningViewModelFactory reads. Renaming one side
                // only gives null there, which makes checkNotNull fail for the document and the
                // applicant.
                arguments = Bundle().apply {
                    putParcelable("arg_document", document)
                    putParcelable("arg_applicant", applicant)
                    putString("arg_id_doc_type", idDocType)
                    putString("arg_country", country)
                }
            }
    }
}
