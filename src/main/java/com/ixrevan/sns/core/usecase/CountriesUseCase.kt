/*
 * Loads the app config for flowName and returns its country map, keeping only countries whose key
 * is in the masks. It also picks a preselected key: the applicant's country first, then the geo-IP
 * country. Either result can be null.
 */
package com.ixrevan.sns.core.usecase

import com.google.gson.Gson
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.CountryMasks
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.usecase.base.UseCase

class CountriesUseCase(
    val commonRepository: CommonRepository,
    private val gson: Gson,
    private val flowName: String?
) : UseCase<CountryResultData, Unit>() {

    constructor(
        serviceLocator: ServiceContainer
    ) : this(
        serviceLocator.commonSource,
        serviceLocator.gson,
        serviceLocator.flowName,
    )

    public override suspend fun run(params: Unit): CountryResultData {
        val appConfig = commonRepository.getAppConfig(flowName)
        val masks = CountryMasks.masks(appConfig, gson)
        val filteredCountries = CountryMasks.countries(appConfig)?.filter {
            // A null or empty mask map keeps every country. With masks {US, DE}, a map {US, DE,
            // FR} drops FR.
            masks.isNullOrEmpty() || masks.containsKey(it.key)
        }
        // 1. Try to get country from applicant data
        val applicant = commonRepository.getApplicant(appConfig.applicantId)
        val applicantCountry = applicant.info?.country
        // getGeoIp is only called when the applicant has no country.
        val geoCountry = applicantCountry ?: run {
            val geoIp = commonRepository.getGeoIp()
            // 2. If not, try to get value from geoIpCountry
            val geoIpCountry = (geoIp as? Map<*, *>)?.get("geoIpCountry")
            geoIpCountry as? String
        }
        return CountryResultData(
            countriesMap = filteredCountries,
            currentCountryKey = geoCountry.takeIf { it != null && filteredCountries?.containsKey(it) ?: false },

            )
    }
}
