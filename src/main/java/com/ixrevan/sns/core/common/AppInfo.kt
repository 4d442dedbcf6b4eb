/*
 * Static helpers that need only a Context: package version lookup, locale, dp conversion and text
 * resolution through getStringWithFallback and resolveString. Also HTML rendering, link
 * interception, keyboard hiding and opening this app's settings page.
 */
package com.ixrevan.sns.core.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.pm.PackageInfoCompat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * App facts and text, keyboard and settings helpers for code that has only a context.
 */
internal object AppInfo {

    fun getDefaultLocale(): Locale = Locale.getDefault()

    /**
     * Null when the package info can't be read.
     */
    fun getVersionName(context: Context): String? = packageInfo(context)?.versionName

    /**
     * The long version code is truncated to an Int.
     */
    fun getVersionCode(context: Context): Int? =
        packageInfo(context)?.let { PackageInfoCompat.getLongVersionCode(it).toInt() }

    /**
     * NameNotFoundException becomes null, so both version getters return null instead of throwing.
     */
    private fun packageInfo(context: Context) = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Uses the system display density, not the context's. For example, 16 dp at density 2.75 gives
     * 44 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /**
     * The fully qualified name calls the top-level function, not this method of the same name.
     */
    fun resolveString(context: Context, @StringRes id: Int): String =
        com.ixrevan.sns.core.common.resolveString(context, id).toString()

    /**
     * The text of the key, else of the fallback key; empty when neither has one.
     */
    fun getLocalizedString(context: Context, key: String, fallbackKey: String): String =
        getStringWithFallback(context, key, fallbackKey, fallbackKey).toString()

    /**
     * The text of the most specific key that has one, down to the "defaults" key; empty if none.
     */
    fun resolve(context: Context, key: String, backupKey: String, defaultKey: String): String =
        getStringWithFallback(context, key, backupKey, defaultKey).toString()

    /**
     * Delegates to String.toSpanned, so plain newlines become line breaks.
     */
    fun fromHtml(html: String, context: Context): CharSequence = html.toSpanned(context)

    /**
     * Must be called after the text is set, because only links already in the text are rewired.
     */
    fun setOnLinkClickListener(view: TextView, listener: (url: String) -> Unit) = view.setOnUrlClickListener(listener)

    fun hideKeyboard(view: View) {
        // Hides the keyboard for the view's window; a null input manager is skipped.
        view.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Opens the system settings page of this app, where the user can grant permissions.
     */
    fun openAppSettings(activity: Activity) {
        // Opens the details page of this package through a package: uri.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
