/*
 * An empty settings holder. Code outside this module can create it only through SettingsFactory,
 * because the constructor is internal.
 */
package com.ixrevan.sns.core.common

/**
 * Per-container SDK settings. Nothing reads a setting yet, so it carries none.
 */
class Settings internal constructor()

/**
 * Builds the Settings for a new ServiceContainer.
 */
class SettingsFactory {
    fun create(): Settings = Settings()
}
