/*
 * Adds one-shot navigation events to the base view model. Document, link and screen-result events
 * are each wrapped in Event inside a SingleLiveEvent and exposed as read-only LiveData that
 * BaseScreenFragment observes. Subclasses emit documents and links through the protected
 * accessors, while results are emitted only from inside this class, when handleError meets a
 * rejected error.
 */
package com.ixrevan.sns.presentation.screen.base

import android.net.Uri
import androidx.lifecycle.LiveData
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.Event
import com.ixrevan.sns.core.base.SingleLiveEvent
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult
import logging.core.Logger

internal abstract class BaseScreenViewModel : BaseViewModel() {

    private val documentEvents = SingleLiveEvent<Event<Document>>()
    private val uriEvents = SingleLiveEvent<Event<Uri>>()
    private val resultEvents = SingleLiveEvent<Event<ScreenResult>>()

    /**
     * The base handling runs first. Cancelled and retry errors then call onErrorHandled, a
     * rejected error ends the screen with an ErrorResult carrying its exception, and other errors
     * get nothing more here.
     */
    override fun handleError(error: ErrorInfo) {
        super.handleError(error)
        when (error) {
            is ErrorInfo.Cancelled -> onErrorHandled()
            is ErrorInfo.RetryError -> onErrorHandled()
            is ErrorInfo.RejectedError -> finishWithResult(ScreenResult.ErrorResult(error.exception))
            else -> Unit
        }
    }

    open fun onErrorHandled() {}

    /**
     * Any link other than "support" is opened in a custom tab by the screen.
     */
    override fun onUrlClicked(url: String) {
        super.onUrlClicked(url)
        // For example, "support" emits nothing here, while any other string goes through Uri.parse
        // and is set on the main thread.
        if (url != "support") mutableUriEvents().value = Event(Uri.parse(url))
    }

    protected fun mutableDocumentEvents() = documentEvents

    protected fun mutableUriEvents() = uriEvents

    fun observeDocuments(): LiveData<Event<Document>> = documentEvents

    fun observeUris(): LiveData<Event<Uri>> = uriEvents

    fun observeResult(): LiveData<Event<ScreenResult>> = resultEvents

    /**
     * Logs the result and then posts it; being private, it can be reached only through
     * handleError.
     */
    private fun finishWithResult(result: ScreenResult) {
        Logger.d("Completion the SDK with result - $result")
        resultEvents.value = Event(result)
    }
}
