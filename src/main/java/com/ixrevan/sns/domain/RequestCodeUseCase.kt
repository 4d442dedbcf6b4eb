/*
 * Requests a verification code for an e-mail address or phone number through the applicant
 * repository and wraps the outcome as a Result. The applicant id is read from settings on every
 * run, so the request goes to whichever applicant is current at that moment.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.usecase.base.BaseUseCase
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Asks the server to send a verification code to the applicant's e-mail address or phone number.
 * The response describes the new verification (its id, code length and resend delay).
 */
internal class RequestCodeUseCase(
    repository: CommonRepository,
    private val settingsRepository: SettingsStorage,
    private val applicantRepository: ApplicantRepository
) : BaseUseCase<RequestCodeUseCase.RequestCodeParams, Result<Exception, RequestCodeResponse>>(repository) {

    /**
     * identifierType is "email" or "phone" (IdentifierType.type).
     */
    class RequestCodeParams(val identifierType: String, val identifier: String)

    /**
     * Takes the common, settings and applicant sources from the service container.
     */
    constructor(serviceLocator: ServiceContainer) : this(
        serviceLocator.commonSource,
        serviceLocator.prefsSource,
        serviceLocator.applicantSource
    )

    override suspend fun run(params: RequestCodeParams): Result<Exception, RequestCodeResponse> {
        return try {
            val applicantId = settingsRepository.applicantId
            Result.Success(applicantRepository.requestCode(applicantId, params.identifierType, params.identifier))
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }
}
