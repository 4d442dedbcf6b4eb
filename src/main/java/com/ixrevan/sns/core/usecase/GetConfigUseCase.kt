/*
 * Loads the configuration, then stores its applicant id in prefsSource for later requests. On
 * forced runs it also turns the server's message payload into plain string maps on the container.
 * Any exception becomes a Result.Failure.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Gets the session's configuration and remembers its applicant id. With [Params.force] the
 * configuration is fetched again and the server texts and dictionaries are (re)loaded into the
 * container; the SDK's start does this once.
 */
class GetConfigUseCase(private val serviceLocator: ServiceContainer) {

    class Params(val force: Boolean = false)

    suspend fun execute(params: Params): Result<Exception, AppConfig> = try {
        val repository = serviceLocator.commonSource
        val config = repository.fetchConfig(serviceLocator.flowName, params.force)
        serviceLocator.prefsSource.setApplicantId(config.applicantId)
        if (params.force) {
            val messages = repository.getMessages()
            serviceLocator.setStrings(textMap(messages["strings"]))
            // Config dictionaries come first, so a server dictionary with the same name replaces
            // the config's one.
            serviceLocator.setDictionaries(config.sdkDict.orEmpty() +
                (messages["dictionaries"] as? Map<*, *>).orEmpty().map { (name, map) -> "$name" to textMap(map) })
        }
        Result.Success(config)
    } catch (e: Exception) {
        Result.Failure(e)
    }

    /**
     * Anything that is not a map yields an empty map; keys and values are converted with string
     * templates.
     */
    private fun textMap(map: Any?): Map<String, String> =
        (map as? Map<*, *>).orEmpty().entries.associate { "${it.key}" to "${it.value}" }
}
