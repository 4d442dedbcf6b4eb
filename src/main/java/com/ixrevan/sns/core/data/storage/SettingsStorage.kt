/*
 * Contract for persisted device and applicant ids and a flag hiding the settings dialog.
 */
package com.ixrevan.sns.core.data.storage

internal interface SettingsStorage {

    val deviceId: String
    val applicantId: String

    fun setApplicantId(id: String)

    fun isSettingsDialogHidden(): Boolean

    fun hideSettingsDialog()
}
