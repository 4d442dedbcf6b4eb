/*
 * Wraps an id document type string and turns it into display text. The value is prefixed into a
 * string key and that string is looked up. An empty result falls back to the value in readable
 * form.
 */
package com.ixrevan.sns.core.data.model

import android.content.Context
import com.ixrevan.sns.core.common.getStringWithFallback
import java.util.Locale

/**
 * An id document type such as "PASSPORT" or "ID_CARD", with its display name from the string
 * `sns_iddoc_type_<value>` or, without one, the value in readable form ("Id card").
 */
data class DocTypeHelper(val value: String) {

    fun localize(context: Context): CharSequence = getTitle(value, context)

    companion object {
        private const val KEY_PREFIX = "sns_iddoc_type_"

        fun from(docType: String): DocTypeHelper = DocTypeHelper(docType)

        /** The doc type wrapped for a view tag. */
        fun wrap(docType: String): Any = from(docType)

        fun getKey(docType: String): String = KEY_PREFIX + docType

        // Only an empty string from getStringWithFallback switches to the readable form of the key
        // without its prefix.
        fun getName(key: String, context: Context): CharSequence =
            getStringWithFallback(context, key, key, key).ifEmpty { readable(key.removePrefix(KEY_PREFIX)) }

        fun getTitle(docType: String, context: Context): CharSequence = getName(getKey(docType), context)

        // Example: "ID_CARD" becomes "id card", then "Id card". Locale.ROOT gives the same result
        // on every device.
        internal fun readable(value: String): String =
            value.replace('_', ' ').lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
}
