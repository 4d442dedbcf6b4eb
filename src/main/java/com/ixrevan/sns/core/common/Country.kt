/*
 * Country model for pickers. It matches a query by name prefix or exact code, and an empty query
 * matches no country.
 */
package com.ixrevan.sns.core.common

/**
 * A country as shown in pickers. toString gives the display name, which is what a picked row
 * writes into an AutoCompleteTextView.
 */
class Country(
    val code: String,
    val countryName: String,
) {

    /**
     * True when the name starts with the query or the code equals it, ignoring case.
     */
    fun matchesQuery(query: String): Boolean =
        query.isNotEmpty() && (countryName.startsWith(query, true) || code.equals(query, true))

    override fun toString(): String = countryName

    /**
     * For example, mapOf("DE" to "Germany") gives one country whose toString is Germany.
     */
    companion object {
        /**
         * Turns a code-to-name map into countries, in the map's order.
         */
        fun fromMap(countries: Map<String, String>): List<Country> =
            countries.map { (code, name) -> Country(code, name) }
    }
}
