/*
 * Base for the error screens' view models: emitState wraps a new error from createDefaultData in
 * an Event, which the fragment's observer consumes once.
 */
package com.ixrevan.sns.presentation.screen.error2

import androidx.lifecycle.LiveData
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.base.SingleLiveEvent
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

internal abstract class FsmViewModel : BaseScreenViewModel() {

    private val state = SingleLiveEvent<Event<ErrorInfo>>()
    val liveState: LiveData<Event<ErrorInfo>>
        get() = state

    fun emitState() {
        state.value = Event(createDefaultData())
    }

    /**
     * Called again on every emitState.
     */
    abstract fun createDefaultData(): ErrorInfo

}
