/*
 * Fetches the agreement from the common repository. Any Exception is passed through the base
 * class's handleError and returned as Result.Failure, so callers branch on Result instead of
 * catching.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.usecase.base.BaseUseCase
import com.ixrevan.sns.core.usecase.base.Result

internal class GetAgreementUseCase(
    commonRepository: CommonRepository
) : BaseUseCase<GetAgreementUseCase.Params, Result<Exception, Agreement>>(commonRepository) {

    constructor(
        serviceLocator: ServiceContainer
    ) : this(serviceLocator.commonSource)

    class Params

    /**
     * Exceptions never escape run, but Throwables that are not Exceptions still propagate.
     */
    public override suspend fun run(params: Params): Result<Exception, Agreement> =
        try {
            Result.Success(commonRepository.getAgreement())
        } catch (e: Exception) {
            Result.Failure(handleError(e))
        }
}
