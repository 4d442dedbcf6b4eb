/*
 * Holds the data behind a form where the applicant reviews and edits personal fields for one
 * document set, then sends them to the server. The init block calls the base class's loadData. The
 * updateFields override fills four LiveData streams: country field masks, prefilled values, and
 * the editable rows built from the applicant's current data. submitApplicantData first validates
 * those rows and publishes any errors. If all rows are valid, it fetches the applicant again and
 * uploads standard fields, one address map and metadata together. Every exit path from both
 * methods sets loading to false and completed to true.
 */
package com.ixrevan.sns.presentation.screen.applicantdata

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.model.Field
import com.ixrevan.sns.core.data.model.FieldName
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.usecase.GetApplicantUseCase
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.domain.UploadApplicantDataUseCase
import com.ixrevan.sns.presentation.screen.preview.BaseDocumentViewModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class ApplicantDataDocumentViewModel(
    savedStateHandle: SavedStateHandle,
    getConfigUseCase: GetConfigUseCase,
    getApplicantUseCase: GetApplicantUseCase,
    commonRepository: CommonRepository,
    private val uploadApplicantDataUseCase: UploadApplicantDataUseCase
) : BaseDocumentViewModel(savedStateHandle, getConfigUseCase, getApplicantUseCase, commonRepository) {

    data class ApplicantData(
        val field: Field,
        val value: String
    )

    data class ApplicantDataError(
        val field: Field,
        val error: Int
    )

    private val applicantDataList = MutableLiveData<List<ApplicantData>>()
    private val errorsList = MutableLiveData<List<ApplicantDataError>>()
    private val prefilledValues = MutableLiveData<Map<String, String>>()
    private val filteredValues = MutableLiveData<Map<String, String>>()

    init {
        loadData()
    }

    /**
     * Storage format for dates; normalizeValue converts locale-formatted input to this pattern,
     * and reformatDate converts stored values back for display.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun getApplicantDataList(): LiveData<List<ApplicantData>> = applicantDataList
    fun getErrors(): LiveData<List<ApplicantDataError>> = errorsList
    fun getPrefilledValues(): LiveData<Map<String, String>> = prefilledValues
    fun getFilteredValues(): LiveData<Map<String, String>> = filteredValues

    override fun updateFields() {
        // The country masks come from prefilledSource; when fieldsOf gives null, filteredValues
        // keeps its previous value.
        CountryMasks.fieldsOf(prefilledSource)?.let { fieldsValues ->
            var values = fieldsValues
            // A non-empty include list keeps only its keys, a non-empty exclude list drops its keys
            if (!applicant.fieldConfig.includedFields.isNullOrEmpty()) {
                values = values.filter { applicant.fieldConfig.includedFields?.contains(it.key) == true }
            }
            if (!applicant.fieldConfig.excludedFields.isNullOrEmpty()) {
                // Exclusion runs after inclusion, so include [a, b] and exclude [b] over keys a,
                // b, c leaves only a.
                values = values.filter { applicant.fieldConfig.excludedFields?.contains(it.key) != true }
            }
            filteredValues.value = values
        }
        CountryMasks.prefilledOf(prefilledSource)?.let { prefilled ->
            prefilledValues.value = prefilled
        }
        // Picks the document set whose idDocSetType matches the current documentType. If none
        // matches, onError runs and the rows and loading flags are left unchanged.
        val docSet = applicant.fieldConfig.docSets
            .firstOrNull { it.idDocSetType == documentType.value }
            ?: kotlin.run {
                onError()
                return
            }
        // Standard fields come first, then metadata fields. A value the applicant does not have
        // shows as an empty string, so every row has a non-null value.
        applicantDataList.value = arrayListOf<ApplicantData>().apply {
            docSet.fields?.forEach {
                add(
                    ApplicantData(
                        field = it,
                        value = getFieldValue(applicant, it).orEmpty()
                    )
                )
            }
            docSet.metadataFields?.forEach {
                add(
                    ApplicantData(
                        field = it,
                        value = getMetadataValue(applicant, it).orEmpty()
                    )
                )
            }
        }
        loading.value = false
        completed.value = true
    }

    /**
     * data is iterated twice, once to validate and once to partition, so the sequence must give
     * the same items on each pass.
     */
    fun submitApplicantData(data: Sequence<ApplicantData>) {
        viewModelScope.launch {
            loading.value = true
            completed.value = false

            // Each row is checked. If any row fails, the whole error list is published and nothing
            // is uploaded.
            data.mapNotNull { item ->
                item.field.validateValue(item.value)?.let {
                    ApplicantDataError(
                        field = item.field,
                        error = it
                    )
                }
            }.toList().takeIf { it.isNotEmpty() }?.let { items ->
                errorsList.value = items
                loading.value = false
                completed.value = true
                return@launch
            }

            // Rows whose field is not Field.Standard go to metadata; later casts rely on this
            // split.
            val (fields, metadata) = data.partition { it.field is Field.Standard }

            val fieldsMap = mutableMapOf<String, Any?>()
            // Empty values are left out. A date of birth is converted, for example "Jan 5, 1990"
            // in a US locale becomes "1990-01-05". A null result is sent as an empty string.
            fieldsMap.putAll(fields.filter { it.value.isNotEmpty() }
                .map {
                    (it.field as Field.Standard).name.value to (normalizeValue(
                        it.field as Field.Standard,
                        it.value
                    ) ?: "")
                })

            val addresses = mutableMapOf<String, String>()
            // Every non-empty editable standard field goes into the address map, with its raw
            // value and no date conversion.
            addresses.putAll(fields.filter { it.value.isNotEmpty() && (it.field as Field.Standard).isEditable }
                .map { (it.field as Field.Standard).name.value to it.value })

            // The applicant is fetched again so the missing-field checks below compare against
            // current server values. If the fetch fails, the error is sent as an upload event and
            // the upload is skipped.
            when (val result = getApplicantUseCase.execute(GetApplicantUseCase.Params())) {
                is Result.Success -> result.value
                is Result.Failure -> {
                    uploadStatus.value = Event(result.value)
                    loading.value = false
                    completed.value = true
                    return@launch
                }
            }.let {
                updateApplicant(it)
            }

            // Lists fields the user emptied while the applicant still has a value. An empty result
            // becomes null, so the params get null instead of an empty list.
            val requiredFields = fields
                .filter { isRequiredFieldMissing(it.field, applicant, it.value) }
                .map { (it.field as Field.Standard).name.value }
                .takeIf { it.isNotEmpty() }

            val optionalFields = fields
                .filter {
                    isOptionalFieldMissing(it.field, applicant, it.value)
                }
                .map { (it.field as Field.Standard).name.value }
                .takeIf { it.isNotEmpty() }


            // Country is copied into the address map, even when it is not editable, but only when
            // some editable value exists. The map is then sent as a one-element list under
            // "addresses".
            if (addresses.isNotEmpty()) {
                fields.firstOrNull { (it.field as? Field.Standard)?.name == FieldName.country }?.let {
                    addresses[FieldName.country.value] = it.value
                }

                fieldsMap["addresses"] = listOf(addresses)
            }

            val metadataList = metadata.map { Metavalue(key = (it.field as Field.Metadata).name, value = it.value) }

            // Success calls notifySuccess and failure publishes the error event; in both cases the
            // loading flags are reset afterwards.
            when (val result = uploadApplicantDataUseCase.execute(UploadApplicantDataUseCase.Params(fields = fieldsMap, requiredFields = requiredFields, metadata = metadataList, optionalFields = optionalFields))) {
                is Result.Success -> notifySuccess()
                is Result.Failure -> uploadStatus.value = Event(result.value)
            }

            loading.value = false
            completed.value = true
        }
    }

    /**
     * True only for a Standard field marked requiredIfKnown whose input is empty while the stored
     * applicant value is not. For example, a cleared phone with a phone on file returns true.
     */
    private fun isRequiredFieldMissing(field: Field, applicant: Applicant, value: String): Boolean {
        return (field as? Field.Standard)?.let {
            it.requiredIfKnown && value.isEmpty() && !getFieldValue(applicant, it).isNullOrEmpty()
        } ?: false
    }

    /**
     * Same test as isRequiredFieldMissing, but keyed on optionalIfKnown.
     */
    private fun isOptionalFieldMissing(field: Field, applicant: Applicant, value: String): Boolean {
        return (field as? Field.Standard)?.let {
            it.optionalIfKnown && value.isEmpty() && !getFieldValue(applicant, it).isNullOrEmpty()
        } ?: false
    }

    /**
     * Returns a string resource id describing the error, or null when the value is valid.
     */
    private fun Field.validateValue(value: String): Int? {
        return when (this) {
            is Field.Standard -> validateFieldValue(value)
            is Field.Metadata -> validateMetadataValue(value)
        }
    }

    /**
     * The checks run in order: an empty required field fails first. A date of birth must parse
     * with the default locale date format and be strictly before now. Email may be empty, but any
     * value given must match the email pattern. No other field has further checks.
     */
    private fun Field.Standard.validateFieldValue(value: String): Int? {
        return when {
            isRequired && value.isEmpty() -> R.string.key_error_required
            name == FieldName.dob && value.isNotEmpty() -> try {
                val date = DateFormat.getDateInstance().parse(value)
                // A birth date that is not in the past is rejected
                if (date != null && date >= Calendar.getInstance().time) R.string.sns_applicant_data_invalid_error else null
            } catch (ex: Exception) {
                R.string.sns_applicant_data_invalid_error
            }
            name == FieldName.email -> if (value.isNotEmpty()) {
                if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) null else R.string.sns_applicant_data_invalid_error
            } else null
            else -> null
        }
    }

    private fun Field.Metadata.validateMetadataValue(value: String): Int? {
        // Uses isBlank, so for metadata a value of only spaces counts as missing. Standard fields
        // use isEmpty and would accept it.
        return if (value.isBlank() && isRequired) R.string.key_error_required else null
    }

    private fun normalizeValue(field: Field.Standard, value: String): String? {
        return when (field.name) {
            FieldName.dob -> {
                DateFormat.getDateInstance().parse(value)?.let {
                    dateFormat.format(it)
                }
            }
            else -> value
        }
    }

    /**
     * Reverses normalizeValue: "1990-01-05" turns into the locale date text. A parse failure gives
     * null, which the field shows as empty.
     */
    private fun reformatDate(value: String): String? {
        return try {
            val dateValue = dateFormat.parse(value)
            dateValue?.let { DateFormat.getDateInstance().format(it) }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Maps each field name to where the applicant stores it. Address parts are read from the first
     * address map, keyed by the field name's value. Names not listed give null.
     */
    private fun getFieldValue(applicant: Applicant, field: Field.Standard): String? {
        return when (field.name) {
            FieldName.firstName -> applicant.info?.firstName
            FieldName.lastName -> applicant.info?.lastName
            FieldName.middleName -> applicant.info?.middleName
            FieldName.phone -> applicant.phone
            FieldName.email -> applicant.email
            FieldName.dob -> applicant.info?.dob?.let { reformatDate(it) }
            FieldName.countryOfBirth -> applicant.info?.countryOfBirth
            FieldName.stateOfBirth -> applicant.info?.stateOfBirth
            FieldName.placeOfBirth -> applicant.info?.placeOfBirth
            // Country falls back to the first address entry when the info itself has none.
            FieldName.country -> applicant.info?.country
                ?: applicant.info?.addresses?.firstOrNull()?.get(field.name.value)
            FieldName.buildingNumber,
            FieldName.flatNumber,
            FieldName.postCode,
            FieldName.state,
            FieldName.street,
            FieldName.subStreet,
            FieldName.town -> applicant.info?.addresses?.firstOrNull()?.get(field.name.value)
            FieldName.legalName -> applicant.info?.legalName
            FieldName.gender -> applicant.info?.gender
            FieldName.nationality -> applicant.info?.nationality
            else -> null
        }
    }

    private fun getMetadataValue(applicant: Applicant, field: Field.Metadata): String? {
        // Takes the value of the first metadata entry whose key equals the field name; duplicates
        // after it are ignored.
        return applicant.metadata?.firstOrNull { it.key == field.name }?.value
    }
}
