/*
 * Drives the code-check screen: checkCode and sendVerification each launch a use case in
 * viewModelScope and route its Result into a failure or a success LiveData that the screen
 * observes. The RequestCodeResponse from an earlier request is held in codeResponse, so
 * setCodeResponse must run before getCodeResponse is read.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.base.SingleLiveEvent
import com.ixrevan.sns.core.data.model.verification.RequestCodeResponse
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.domain.CheckCodeUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel
import kotlinx.coroutines.launch

internal class SNSCheckVerificationCodeViewModel(
    val checkCodeUseCase: CheckCodeUseCase,
    val requestCodeUseCase: RequestCodeUseCase,
) : BaseScreenViewModel() {

    val checkCodeError = SingleLiveEvent<Exception>()
    private val verificationIdData = MutableLiveData<String>()
    internal lateinit var codeResponse: RequestCodeResponse

    val checkCodeResult = SingleLiveEvent<RequestCodeResponse>()
    /**
     * Plain MutableLiveData keeps the last value and replays it to any observer that subscribes
     * later, for example after a configuration change.
     */
    val sendVerificationError = MutableLiveData<Exception>()
    val sendVerificationResult = MutableLiveData<RequestCodeResponse>()

    fun checkCode(verificationId: String, code: String) {
        // viewModelScope runs on the main dispatcher, so assigning .value here is allowed; if the
        // ViewModel is cleared first, the work is cancelled and neither LiveData is set.
        viewModelScope.launch {
            when (val result = checkCodeUseCase.run(CheckCodeUseCase.Params(verificationId, code))) {
                is Result.Failure -> checkCodeError.value = result.value
                is Result.Success -> checkCodeResult.value = result.value
            }
        }
    }

    fun sendVerification(identifierType: String, identifier: String) {
        viewModelScope.launch {
            when (val result = requestCodeUseCase.run(RequestCodeUseCase.RequestCodeParams(identifierType, identifier))) {
                is Result.Failure -> sendVerificationError.value = result.value
                is Result.Success -> sendVerificationResult.value = result.value
            }
        }
    }

    fun setCodeResponse(requestCodeResponse: RequestCodeResponse) {
        codeResponse = requestCodeResponse
    }

    // Throws if no response was set before
    fun getCodeResponse(): RequestCodeResponse = codeResponse
}
