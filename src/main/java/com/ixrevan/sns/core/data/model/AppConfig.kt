package com.ixrevan.sns.core.data.model

import android.os.Parcelable
import com.ixrevan.sns.core.data.model.remote.Mask
import kotlinx.parcelize.Parcelize

/**
 * The SDK configuration of the session's applicant, read through [CountryMasks].
 *
 * @param sdkDict dictionaries by name, e.g. "countries": country code to name
 * @param phoneMasks phone masks by country code
 * @param uiConf JSON text with the per-country document masks and the intro screens
 * @param fields applicant-data fields to show, field name to label
 * @param prefilled known applicant-data values, field name to value
 */
@Parcelize
data class AppConfig(
    val applicantId: String,
    val sdkDict: Map<String, Map<String, String>>?,
    val phoneMasks: Map<String, Mask>?,
    val uiConf: String?,
    val fields: Map<String, String>?,
    val prefilled: Map<String, String>?,
) : Parcelable
