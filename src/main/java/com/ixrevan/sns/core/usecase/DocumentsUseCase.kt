/*
 * Turns a country display name into its config key, then lists that country's document types from
 * the masks. Types the applicant already has for params.documentType are added to that list. Each
 * type is wrapped in a DocTypeHelper.
 */
package com.ixrevan.sns.core.usecase

import com.google.gson.Gson
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.usecase.base.UseCase

class DocumentsUseCase(
    val commonRepository: CommonRepository,
    private val gson: Gson,
    private val flowName: String?
) : UseCase<DocumentsUseCase.Result, DocumentsUseCase.DocumentsParams>() {

    constructor(
        serviceLocator: ServiceContainer
    ) : this(
        serviceLocator.commonSource,
        serviceLocator.gson,
        serviceLocator.flowName,
    )

    public override suspend fun run(params: DocumentsParams): Result {
        val appConfig = commonRepository.getAppConfig(flowName)


        val masks = CountryMasks.masks(appConfig, gson)
        val countries = appConfig.sdkDict?.get("countries")
        // The name match ignores case. If several keys share the name, the first in map iteration
        // order wins. No match leaves currentCountry null.
        val currentCountry = countries?.filter {
            it.value.equals(params.countryName, ignoreCase = true)
        }?.keys?.firstOrNull()

        // This is empty when documentType or applicant is null.
        val existingDocTypes =
            params.documentType?.let {
                params.applicant?.documentsOf(DocumentType(it))
                    ?.map { it.docType }
            } ?: emptyList()

        @Suppress("UNCHECKED_CAST")
        return Result(
            currentCountryKey = currentCountry,
            documents = (masks?.get(currentCountry) as? Map<String, *>)
                ?.keys
                ?.union(existingDocTypes)
                ?.map {
                    DocTypeHelper(it)
                } ?: emptyList()
        )
    }

    data class Result(
        val currentCountryKey: String? = null,
        val documents: List<DocTypeHelper> = emptyList()
    )

    class DocumentsParams(
        val countryName: String?,
        val applicant: Applicant?,
        val documentType: String?
    )

}
