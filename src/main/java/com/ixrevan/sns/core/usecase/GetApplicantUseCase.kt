/*
 * Reloads the applicant named by the stored applicant id and publishes it on the container;
 * failures come back as Result.Failure.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Fetches the session's applicant afresh from the server and keeps it as the container's current
 * applicant.
 */
class GetApplicantUseCase(private val serviceLocator: ServiceContainer) {

    class Params

    suspend fun execute(params: Params): Result<Exception, Applicant> = try {
        val applicantId = serviceLocator.prefsSource.applicantId
        // force = true bypasses the repository's cache, so the answer is always fresh.
        val applicant = serviceLocator.commonSource.getApplicant(applicantId, force = true)
        serviceLocator.currentApplicant = applicant
        Result.Success(applicant)
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
