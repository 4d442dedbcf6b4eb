/*
 * Supplies a Settings object made by a new SettingsFactory, and is used as the lazy initializer
 * for ServiceContainer.settings.
 */
package com.ixrevan.sns.core

import com.ixrevan.sns.core.common.Settings
import com.ixrevan.sns.core.common.SettingsFactory

internal object SettingsProvider : () -> Settings {

    override fun invoke() = createSettings()

    private fun createSettings(): Settings {
        return SettingsFactory().create()
    }
}
