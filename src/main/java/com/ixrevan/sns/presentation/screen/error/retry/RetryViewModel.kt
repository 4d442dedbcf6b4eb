/*
 * Makes the emitted error a default-constructed RetryError for the retry screen.
 */
package com.ixrevan.sns.presentation.screen.error.retry

import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.presentation.screen.error2.FsmViewModel

internal class RetryViewModel() : FsmViewModel() {

    override fun createDefaultData(): ErrorInfo = ErrorInfo.RetryError()

}
