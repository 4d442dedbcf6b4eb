/*
 * Deletes one image of the applicant whose id is stored in prefsSource, turning any exception into
 * a Result.Failure instead of throwing.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.usecase.base.Result

/**
 * Deletes an uploaded image of the session's applicant.
 */
class DeleteUseCase(private val serviceLocator: ServiceContainer) {

    class Params(val imageId: String)

    suspend fun execute(params: Params): Result<Exception, Unit> = try {
        Result.Success(serviceLocator.applicantSource.deleteImage(serviceLocator.prefsSource.applicantId, params.imageId))
    } catch (e: Exception) {
        Result.Failure(e)
    }
}
