/*
 * Holds the country map and preselected key, both nullable.
 */
package com.ixrevan.sns.core.usecase

data class CountryResultData(
    val countriesMap: Map<String, String>?,
    val currentCountryKey: String?
)
