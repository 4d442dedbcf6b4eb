/*
 * Sends the applicant's edited fields, the lists of cleared fields and the metadata to the
 * applicant repository, under the applicant id held in settings. It returns Success with no value,
 * or the exception as a Failure. It is called directly through execute, not through a base
 * use-case class.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.remote.Metavalue
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Stores the applicant data edited on the applicant-data screen for the current applicant.
 */
class UploadApplicantDataUseCase internal constructor(
    private val settingsRepository: SettingsStorage,
    private val applicantRepository: ApplicantRepository
) {

    /**
     * Takes the settings and applicant sources from the service container.
     */
    constructor(serviceLocator: ServiceContainer) : this(serviceLocator.prefsSource, serviceLocator.applicantSource)

    /**
     * fields are keyed by FieldName.value (addresses as a list of maps); requiredFields and
     * optionalFields name the known values the user cleared.
     */
    class Params(
        val fields: Map<String, Any?>,
        val requiredFields: List<String>?,
        val metadata: List<Metavalue>,
        val optionalFields: List<String>?
    )

    suspend fun execute(params: Params): Result<Exception, Unit> = try {
        applicantRepository.uploadApplicantData(
            settingsRepository.applicantId,
            params.fields,
            params.requiredFields,
            params.metadata,
            params.optionalFields
        )
        // The repository call returns nothing this code uses; getting past that call is the only
        // sign of success.
        Result.Success(Unit)
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
