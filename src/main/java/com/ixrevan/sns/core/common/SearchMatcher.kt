/*
 * Splits the query once into lowercase words, then tests texts word by word.
 */
package com.ixrevan.sns.core.common

import java.util.Locale

/**
 * Matches texts against a search query word by word, ignoring case.
 */
internal class SearchMatcher(query: String) {

    /**
     * Repeated spaces give empty pieces, which are dropped.
     */
    private val words = query.lowercase(Locale.getDefault()).split(' ').filter { it.isNotEmpty() }

    /**
     * A query shorter than minLength matches every text. Otherwise each query word must begin
     * some word of the text.
     */
    fun matches(minLength: Int, text: String): Boolean {
        // Only letters count toward the length: for example, the query "a b" has length 2.
        if (words.sumOf { it.length } < minLength) return true
        // The text also splits on hyphens and brackets, so "north-west" matches the query "west".
        val textWords = text.lowercase(Locale.getDefault()).split(' ', '-', '(', ')')
        return words.all { word -> textWords.any { it.startsWith(word) } }
    }
}
