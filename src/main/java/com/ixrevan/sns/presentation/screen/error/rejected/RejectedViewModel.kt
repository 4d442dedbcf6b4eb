/*
 * Supplies a default-constructed RejectedError as the error that FsmViewModel emits.
 */
package com.ixrevan.sns.presentation.screen.error.rejected

import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.presentation.screen.error2.FsmViewModel

internal class RejectedViewModel() : FsmViewModel() {

    override fun createDefaultData(): ErrorInfo = ErrorInfo.RejectedError()

}
