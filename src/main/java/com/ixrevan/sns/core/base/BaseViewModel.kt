/*
 * Holds the loading, success, error and support-request streams that screen view models share.
 * Subclasses push values through the protected mutable getters, while views observe the read-only
 * properties. Success, error and support requests travel as Event values inside a SingleLiveEvent,
 * so each one is delivered once instead of being replayed when a view subscribes again.
 */
package com.ixrevan.sns.core.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrevan.sns.core.data.model.ErrorInfo
import logging.core.Logger

abstract class BaseViewModel : ViewModel() {

    private val loading: MutableLiveData<Boolean> = MutableLiveData()
    private val success: SingleLiveEvent<Event<Any>> = SingleLiveEvent()
    private val error: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
    /**
     * Set only by onUrlClicked in this class; unlike the other streams it has no protected mutable
     * getter.
     */
    private val supportRequested: SingleLiveEvent<Event<Any>> = SingleLiveEvent()

    protected fun getMutableLoading(): MutableLiveData<Boolean> = loading

    protected fun getMutableSuccess(): SingleLiveEvent<Event<Any>> = success

    protected fun getMutableError(): SingleLiveEvent<Event<Exception>> = error

    val isLoading: LiveData<Boolean>
        get() = loading

    val isSuccess: LiveData<Event<Any>>
        get() = success

    val isError: LiveData<Event<Exception>>
        get() = error

    /**
     * Typed as SingleLiveEvent rather than LiveData, so code outside the view model can also set a
     * value on it.
     */
    val isSupportRequested: SingleLiveEvent<Event<Any>>
        get() = supportRequested

    open fun notifySuccess() {
        // A fresh Any() is posted because observers only need to know that a success happened, not
        // any payload.
        success.value = Event(Any())
    }

    open fun handleError(error: ErrorInfo) {
        // Only logs here; subclasses override this to react to the error.
        Logger.d("Handle error: $error")
    }

    open fun onUrlClicked(url: String) {
        Logger.d("An user has clicked on $url")
        // Only the exact link text "support" raises a support request; every other URL is left
        // to the screens' view models.
        if (url == "support") supportRequested.value = Event(Any())
    }
}
