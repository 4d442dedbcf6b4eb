/*
 * Lists countries for a picker through an ArrayAdapter that starts with no items, because only the
 * supplied list is kept and nothing is passed to the superclass; rows appear once the filter
 * publishes results. The filter keeps the distinct country names accepted by SearchMatcher, sorts
 * them in the SDK locale, and turns each name back into a Country. It then moves countries
 * matching the query to the top. Collapsed and drop-down rows share one binding path that sets the
 * name and the flag.
 */
package com.ixrevan.sns.core.widget.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.FlagLoader
import com.ixrevan.sns.core.common.SearchMatcher
import java.text.Collator
import java.util.Collections

class CountryAdapter(context: Context, resource: Int, val countries: List<Country>) : ArrayAdapter<Country>(context, resource) {

    /**
     * Recomputed on each access. Duplicate names collapse to one entry, so a name shared by
     * several countries later resolves to the first of them.
     */
    val countryNames: List<String>
        get() = countries.map { it.countryName }.distinct()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(convertView, position, parent)
    }

    private fun bindView(convertView: View?, position: Int, parent: ViewGroup): View {
        // Reuses the recycled row if there is one. Otherwise it inflates country_item without
        // attaching it, since the parent list attaches the returned view.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.country_item, parent, false)
        val country = getItem(position)

        view?.findViewById<TextView>(android.R.id.text1)?.text = country?.countryName
        // When there is no item, the image is cleared with null rather than keeping a flag left
        // over from a recycled row.
        view?.findViewById<AppCompatImageView>(android.R.id.icon)?.setImageDrawable(
            country?.let { FlagLoader.load(it, context) }
        )

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindView(convertView, position, parent)

    override fun getFilter() = object : Filter() {
        override fun performFiltering(query: CharSequence?): FilterResults {
            val result = FilterResults()
            // A null query leaves filtered null, so every name is kept.
            val filtered: List<String>? = query?.let { prefix ->
                val searchMatcher = SearchMatcher(prefix.trim().toString())
                countryNames.filter {
                    searchMatcher.matches(1, it)
                }
            }
            val names: List<String> = filtered ?: countryNames
            // Sorts in place with a locale-aware Collator, so accented names sort where that
            // locale expects rather than by character code.
            Collections.sort(names, Collator.getInstance(SdkInstanceHolder.locale))


            val searchResults = mutableListOf<Country>()
            // Each sorted name maps to the first Country with that name, and names with no match
            // are dropped.
            searchResults.addAll(names.mapNotNull { name ->
                countries.find { name == it.countryName }
            })
            // Countries matching the query are moved to the top of the list
            val entries = searchResults.filter { it.matchesQuery(query?.trim().toString()) }
            // Each match is moved to index 0 in turn, so the matches end up reversed. For example,
            // sorted [A, B, C] with A and C matching becomes [C, A, B].
            for (entry in entries) {
                searchResults.indexOf(entry).let { index ->
                    searchResults.add(0, searchResults.removeAt(index))
                }
            }
            result.values = searchResults
            result.count = searchResults.size

            return result
        }

        // Replaces the whole item list and refreshes the views. If the results are missing or not
        // a list, the adapter is left unchanged.
        override fun publishResults(prefix: CharSequence?, results: FilterResults?) {
            (results?.values as? List<Country>)?.let { values ->
                clear()
                addAll(values)
                notifyDataSetChanged()
            }
        }
    }
}
