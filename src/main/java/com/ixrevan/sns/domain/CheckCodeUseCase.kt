/*
 * Checks a verification code for the current applicant. run reads the applicant id from settings
 * storage, passes it with the verification id and code to the applicant repository, and wraps the
 * response as Success or any Exception as Failure. The secondary constructor takes all three
 * sources from a service container.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.usecase.base.BaseUseCase
import com.ixrevan.sns.core.usecase.base.Result

class CheckCodeUseCase internal constructor(
    repository: CommonRepository,
    private val settingsRepository: SettingsStorage,
    private val applicantRepository: ApplicantRepository
) : BaseUseCase<CheckCodeUseCase.Params, Result<Exception, RequestCodeResponse>>(repository) {

    data class Params(val verificationId: String, val code: String)

    constructor(serviceLocator: ServiceContainer) : this(
        serviceLocator.commonSource,
        serviceLocator.prefsSource,
        serviceLocator.applicantSource
    )

    suspend override fun run(params: Params): Result<Exception, RequestCodeResponse> {
        return try {
            // This read is inside the try, so an exception thrown here also becomes a Failure.
            val applicantId = settingsRepository.applicantId
            Result.Success(applicantRepository.checkCode(applicantId, params.verificationId, params.code))
        } catch (e: Exception) {
            // Errors are returned rather than thrown, so callers must check the Result.
            Result.Failure(e)
        }
    }
}
