/*
 * Reads country data out of an AppConfig. The dictionaries and phone masks come straight from its
 * fields. The document masks and intro-screen settings are parsed again from the uiConf JSON text
 * on every call.
 */
package com.ixrevan.sns.core.data.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrevan.sns.core.data.model.remote.Mask

/**
 * Reads the country-related parts of an [AppConfig].
 */
object CountryMasks {

    /**
     * Document masks: country code to a map of the id doc types offered there (type to its mask).
     */
    @Suppress("UNCHECKED_CAST")
    fun masks(config: AppConfig, gson: Gson): Map<String, Any?>? =
        uiConf(config, gson)?.get("documentMasks") as? Map<String, Any?>

    /**
     * The countries that have a phone mask, code to name (the code when the name is unknown).
     */
    fun masks(config: AppConfig): Map<String, String>? =
        config.phoneMasks?.keys?.associateWith { countries(config)?.get(it) ?: it }

    /** Country code to name. */
    fun countries(config: AppConfig): Map<String, String>? = config.sdkDict?.get("countries")

    fun getPhoneMasks(config: AppConfig): Map<String, Mask>? = config.phoneMasks

    /**
     * Whether the intro screen is enabled for a step's side ("introScreens": step to the list of
     * sides).
     */
    fun isAvailable(config: AppConfig, gson: Gson, step: String, isBackSide: Boolean): Boolean {
        // Any missing or differently shaped level gives null and so false: no uiConf, no
        // introScreens, the step absent, or a value that is not a list.
        val sides = (uiConf(config, gson)?.get("introScreens") as? Map<*, *>)?.get(step) as? List<*>
        // Sides are compared with the IdentitySide values; e.g. ["FRONT_SIDE"] enables only the
        // front.
        return sides?.contains(if (isBackSide) IdentitySide.Back.value else IdentitySide.Front.value) == true
    }

    fun fieldsOf(config: AppConfig?): Map<String, String>? = config?.fields

    fun prefilledOf(config: AppConfig?): Map<String, String>? = config?.prefilled

    /**
     * Gson reads the text into a map of Any?, with nested objects as maps and arrays as lists,
     * which the casts above rely on. A null uiConf gives null.
     */
    private fun uiConf(config: AppConfig, gson: Gson): Map<String, Any?>? =
        config.uiConf?.let { gson.fromJson(it, object : TypeToken<Map<String, Any?>>() {}.type) }
}
