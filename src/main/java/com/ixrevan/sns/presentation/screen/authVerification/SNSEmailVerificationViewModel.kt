/*
 * Backs the email verification screen: sendVerification requests a code and publishes either the
 * response or the exception to its own LiveData. getConfig loads the country list and the app
 * config and publishes them together as one LoadedData.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.usecase.CountriesUseCase
import com.ixrevan.sns.core.usecase.CountryResultData
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.domain.RequestCodeUseCase
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel
import kotlinx.coroutines.launch
import logging.core.Logger

internal class SNSEmailVerificationViewModel(
    val requestCodeUseCase: RequestCodeUseCase,
    val commonRepository: CommonRepository,
    val countriesUseCase: CountriesUseCase
) : BaseScreenViewModel() {

    val sendVerificationError = MutableLiveData<Exception>()
    val loadedData = MutableLiveData<LoadedData>()
    val sendVerificationResult = MutableLiveData<RequestCodeResponse>()

    fun sendVerification(identifierType: String, identifier: String) {
        // Cancelled with the ViewModel; on cancellation neither of the two LiveData is set.
        viewModelScope.launch {
            when (val result = requestCodeUseCase.run(RequestCodeUseCase.RequestCodeParams(identifierType, identifier))) {
                is Result.Failure -> sendVerificationError.value = result.value
                is Result.Success -> sendVerificationResult.value = result.value
            }
        }
    }

    // Loads the countries and the app config; any failure is logged and reported as an error event
    fun getConfig() {
        viewModelScope.launch {
            try {
                // The two loads run one after the other, so if countriesUseCase throws,
                // fetchConfig is never called and loadedData keeps its previous value.
                val countriesData = countriesUseCase.run(Unit)
                val appConfig = commonRepository.fetchConfig(null, false)
                // loadedData changes only when both loads succeed, so observers never see a config
                // without its countries.
                loadedData.value = LoadedData(appConfig, countriesData)
            } catch (e: Exception) {
                Logger.e(e)
                getMutableError().value = Event(e)
            }
        }
    }

    /**
     * Pairs both results so the screen receives them in a single emission.
     */
    data class LoadedData(
        val appConfig: AppConfig,
        val countriesData: CountryResultData,
    )
}
