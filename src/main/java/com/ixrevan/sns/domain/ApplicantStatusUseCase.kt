/*
 * Loads the current applicant and their documents, aligning the applicant's language with the
 * repository locale and filling in moderation comments on rejected documents. The applicant id
 * comes from settings, then the applicant and the documents are fetched in turn, the review may be
 * refreshed, and a derived SDK state is stored before the pair is returned. Any exception becomes
 * a Failure through handleError.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentComparator
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.SdkStateResolver
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.usecase.base.BaseUseCase
import com.ixrevan.sns.core.usecase.base.Result

internal class ApplicantStatusUseCase(
    commonRepository: CommonRepository,
    private val applicantRepository: ApplicantRepository,
    private val settingsRepository: SettingsStorage
) : BaseUseCase<ApplicantStatusUseCase.Params,
        Result<Exception, Pair<Applicant, List<Document>>>>(commonRepository) {

    internal constructor(serviceLocator: ServiceContainer) : this(
        serviceLocator.commonSource,
        serviceLocator.applicantSource,
        serviceLocator.prefsSource
    )

    /**
     * force is passed to both getApplicant and getDocuments, and defaults to false.
     */
    internal data class Params(val force: Boolean = false)

    override suspend fun invoke(params: Params): Result<Exception, Pair<Applicant, List<Document>>> = run(params)

    override suspend fun run(params: Params): Result<Exception, Pair<Applicant, List<Document>>> {
        return try {
            val applicantId = settingsRepository.applicantId

            val currentApplicant = commonRepository.getApplicant(applicantId, params.force)
            val language = commonRepository.getLocale().language
            // The comparison ignores case, so "EN" against "en" sends no update; the applicant
            // object already fetched keeps its old lang after the update.
            if (!language.equals(currentApplicant.lang, true)) {
                commonRepository.updateApplicantLanguage(currentApplicant.id, language)
            }

            // Rejected documents without their own moderation comment take the applicant's one
            val docs = applicantRepository.getDocuments(applicantId, params.force)
                .sortedWith(DocumentComparator(currentApplicant))
                .map { document ->
                    when {
                        // A document is returned unchanged if its type is not applicant-reviewed,
                        // if it is not rejected, or if it already has a non-empty moderation
                        // comment.
                        !document.type.isApplicantReviewed() || !document.isRejected || !document.review?.moderationComment.isNullOrEmpty() -> document
                        else -> document.copy(
                            result = document.result?.copy(
                                review = document.result?.review?.copy(
                                    moderationComment = currentApplicant.review.reviewResult?.moderationComment,
                                )
                            )
                        )
                    }
                }

            // With an empty document list, all() returns true, so an applicant in Init still gets
            // its review fetched.
            if (currentApplicant.reviewStatus == ReviewStatusType.Init && docs.all { it.isSubmitted }) {
                currentApplicant.review = applicantRepository.getApplicantReview(applicantId)
            }

            // A null state from resolve leaves the stored SDK state as it was.
            SdkStateResolver.resolve(currentApplicant, docs)?.let { commonRepository.setSdkState(it) }

            Result.Success(currentApplicant to docs)
        } catch (e: Exception) {
            // A throw from any step, including the language update or the state write, discards
            // the partial result.
            Result.Failure(handleError(e))
        }
    }

}
