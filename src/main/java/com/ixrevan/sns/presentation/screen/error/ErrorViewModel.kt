/*
 * Gives the FSM error screen a view model whose default data is ErrorInfo.Failure().
 */
package com.ixrevan.sns.presentation.screen.error

import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.presentation.screen.error2.FsmViewModel

internal class ErrorViewModel: FsmViewModel() {
    override fun createDefaultData(): ErrorInfo {
        return ErrorInfo.Failure()
    }
}
