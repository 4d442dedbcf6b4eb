/*
 * Contract between the SDK screens and their host activity. It covers errors, closing, moving on,
 * finishing with a result, the loading indicator and capture requests that wait for the host's
 * go-ahead.
 */
package com.ixrevan.sns.core.common

import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult

/**
 * Implemented by the activity that hosts the SDK screens; the screens reach it by casting their
 * activity.
 */
interface ActivityCallback {

    fun onError(error: ErrorInfo)

    fun onClose()

    /**
     * Moves on from an instructions screen.
     */
    fun proceed()

    /**
     * Hands the screen's final result to the host.
     */
    fun finishWithResult(result: ScreenResult)

    fun showLoading(show: Boolean)

    fun onShowChanged(show: Boolean)

    /**
     * Asks to capture the scene of a document; the host calls onReady once capture may start,
     * after any instructions for the scene.
     */
    fun startCapture(docType: String, scene: String, flowName: String?, onReady: () -> Unit)
}
