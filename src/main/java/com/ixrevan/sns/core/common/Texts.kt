/*
 * Text helpers: server-first lookup of strings by key or by resource id, a three-key fallback
 * chain, HTML rendering, link interception and keyboard control.
 */
package com.ixrevan.sns.core.common

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.base.span.NoUnderlineClickableSpan

/**
 * The server text for the key, else the bundled string resource of that name, else null. Keys
 * that can't be resource names (such as "..._title::PASSPORT") are looked up on the server only.
 */
internal fun findString(context: Context, key: String): CharSequence? {
    // Server text comes first; this step is skipped when there is no current container.
    ServiceContainer.current?.strings?.getText(key)?.let { return it }
    // Resource names allow only letters, digits and underscores; for example, "a.b" returns null
    // here without a resource lookup.
    if (!key.all { it.isLetterOrDigit() || it == '_' }) return null
    // An id of 0 means no string resource has that name.
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    return if (id != 0) context.getText(id) else null
}

/**
 * The first non-empty text among the three keys, most specific first; empty when none has one.
 */
fun getStringWithFallback(
    context: Context,
    localeKey: String,
    backupLocaleKey: String,
    defaultLocaleKey: String,
): CharSequence = listOf(localeKey, backupLocaleKey, defaultLocaleKey)
    .firstNotNullOfOrNull { key -> findString(context, key)?.takeIf { it.isNotEmpty() } } ?: ""

/**
 * The text of a string resource; a server text under the resource's name wins.
 */
fun resolveString(context: Context, @StringRes id: Int): CharSequence =
    ServiceContainer.current?.resourceText?.getText(id) ?: context.getText(id)

/**
 * Renders HTML markup (links included); plain line breaks are kept.
 */
fun String.toSpanned(context: Context): CharSequence =
    HtmlCompat.fromHtml(replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd()

/**
 * Makes the links already in the text call the listener with their url instead of opening it.
 * Call it after setting the text.
 */
fun TextView.setOnUrlClickListener(listener: (url: String) -> Unit) {
    // Copies the current text into a spannable, so the text must be set before this call.
    val spannable = SpannableString(text)
    // Each URLSpan is replaced by a clickable span over the same range.
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        // The original span is removed so the default URL handling does not also open the link.
        spannable.removeSpan(span)
        spannable.setSpan(object : NoUnderlineClickableSpan() {
            // The captured original span supplies the url.
            override fun onClick(widget: View) = listener(span.url)
        }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
    // Without LinkMovementMethod, the spans would receive no clicks.
    movementMethod = LinkMovementMethod.getInstance()
}

fun showKeyboard(view: View) {
    // Focus comes first so the input manager has a focused view to show the keyboard for.
    view.requestFocus()
    // SHOW_IMPLICIT is a request that the system may decline.
    view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun View.clearFocusAndHideKeyboard() {
    // Focus is cleared before the keyboard is hidden, so the view does not keep the cursor.
    clearFocus()
    AppInfo.hideKeyboard(this)
}
