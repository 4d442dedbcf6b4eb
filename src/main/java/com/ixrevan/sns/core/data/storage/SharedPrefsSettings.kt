/*
 * Persists settings in SharedPreferences under three keys, writing each change synchronously with
 * commit. The device id is created on its first read and reused afterwards. The applicant id reads
 * as an empty string until it is set. The dialog flag starts false, and only hideSettingsDialog
 * sets it.
 */
package com.ixrevan.sns.core.data.storage

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID

internal class SharedPrefsSettings(
    private val preferences: SharedPreferences
) : SettingsStorage {

    private companion object {
        private const val PREF_DEVICE_ID = "device_id"
        private const val PREF_APPLICANT_ID = "applicant_id"
        private const val PREF_DONT_SHOW_SETTINGS_DIALOG = "dont_show_settings_dialog"
    }

    // Generates a random id when none is stored and writes the id back on every read
    override val deviceId: String
        get() {
            val id = preferences.getString(PREF_DEVICE_ID, null)
            // An empty stored id is treated like a missing one and replaced.
            val idToUse = if (id.isNullOrEmpty()) {
                UUID.randomUUID().toString()
            } else {
                id
            }

            // commit = true blocks until the write is on disk before the id is returned.
            preferences.edit(commit = true) {
                putString(PREF_DEVICE_ID, idToUse)
            }

            return idToUse
        }

    override fun setApplicantId(id: String) {
        preferences.edit(commit = true) {
            putString(PREF_APPLICANT_ID, id)
        }
    }

    override val applicantId: String
        get() = preferences.getString(PREF_APPLICANT_ID, "") ?: ""

    override fun isSettingsDialogHidden(): Boolean =
        preferences.getBoolean(PREF_DONT_SHOW_SETTINGS_DIALOG, false)

    override fun hideSettingsDialog() {
        preferences.edit(commit = true) {
            putBoolean(PREF_DONT_SHOW_SETTINGS_DIALOG, true)
        }
    }


}
