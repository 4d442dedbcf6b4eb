/*
 * Screens live in two containers. The main one holds the status, retry and error screens; the
 * verification container lies over it and holds a running document's flow, and its visibility
 * records whether a flow is active. Identity and video-selfie documents leave for separate
 * activities, whose results come back through launchers registered as properties, while
 * selectedDocument remembers the document across that trip. Errors, closing, loading and capture
 * requests from the hosted screens arrive through the ActivityCallback methods, and a capture
 * waits behind its instruction step until proceed is called.
 */
package com.ixrevan.sns.presentation.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.R
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.camera.video.presentation.SNSVideoSelfieActivity
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ErrorInfo
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.core.usecase.GetConfigUseCase
import com.ixrevan.sns.core.usecase.UploadUseCase
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.presentation.screen.applicantdata.ApplicantDataFragment
import com.ixrevan.sns.presentation.screen.authVerification.IdentifierFragment
import com.ixrevan.sns.presentation.screen.authVerification.IdentifierType
import com.ixrevan.sns.presentation.screen.document.warning.DocumentWarningFragment
import com.ixrevan.sns.presentation.screen.error.ErrorFragment
import com.ixrevan.sns.presentation.screen.error.rejected.RejectedFragment
import com.ixrevan.sns.presentation.screen.error.retry.RetryFragment
import com.ixrevan.sns.presentation.screen.error2.FsmScreenFragment
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.presentation.screen.step.StepFragment
import java.io.File
import kotlinx.coroutines.launch
import logging.core.Logger

/**
 * The SDK's starting activity, opened with the session under "sns_extra_session". It joins the
 * session's ServiceContainer, loads the server strings and the config, then hosts the screens in
 * R.id.fragment_container, starting with the applicant status. A document opens its own flow, and
 * the status is loaded again when that flow ends. The ACTION_CLOSE broadcast closes the activity.
 */
class SNSAppActivity : AppCompatActivity(), ActivityCallback {

    /**
     * Set first thing in onCreate; launcher callbacks and coroutines read it later.
     */
    private lateinit var serviceLocator: ServiceContainer

    /** Starts the capture that startCapture put off until the instructions are read. */
    private var pendingCapture: (() -> Unit)? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reacts only while the activity
     * exists.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onClose()
    }

    /** The identity document flow: the document type chosen in the selector is then captured. */
    private val selectorFlow = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val document = selectedDocument
        // A selector that did not return OK leads back to the status. So does a null
        // selectedDocument, for example after the activity was recreated, since the field is not
        // saved.
        if (result.resultCode != RESULT_OK || document == null) return@registerForActivityResult showStatus()
        // The chosen id-document type and country are passed on as null when the result lacks
        // them.
        showDocument(document, result.data?.getStringExtra("result_selected_id_doc_type"), result.data?.getStringExtra("result_selected_country"))
    }

    /** The recorded video selfie is uploaded with the phrase read in it. */
    private val videoFlow = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        val path = data?.getStringExtra("EXTRA_FILE")
        val document = selectedDocument
        // Without an OK result, a file path and the document, nothing is uploaded and the status
        // is shown again.
        if (result.resultCode != RESULT_OK || path == null || document == null) return@registerForActivityResult showStatus()
        // The phrase is sent as the "phrase" extra only when the recorder returned one; otherwise
        // the extras map is empty.
        val extra = data.getStringExtra("EXTRA_PHRASE")?.let { mapOf("phrase" to it) }.orEmpty()
        showLoading(true)
        lifecycleScope.launch {
            val upload = UploadUseCase(serviceLocator).execute(UploadUseCase.Params(File(path), document.type, extra = extra))
            // The spinner is hidden before the outcome is acted on, whichever way the upload went.
            showLoading(false)
            // A failed upload is reported as a retryable error, so it goes through onError like
            // any other error.
            if (upload is Result.Failure) onError(ErrorInfo.RetryError(upload.value)) else showStatus()
        }
    }

    /** The document whose selector or video flow is running. */
    private var selectedDocument: Document? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The SDK theme must be set before super.onCreate and setContentView, so that the inflated
        // views pick it up.
        setTheme(SdkInstanceHolder.theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sns_activity_app)
        // The !! throws if the session extra is missing.
        serviceLocator = ServiceContainer.getOrCreate(this, intent.getParcelableExtra("sns_extra_session")!!)
        // Not exported, so only broadcasts sent from within the app reach the receiver.
        ContextCompat.registerReceiver(
            this, closeReceiver, IntentFilter("com.ixrevan.sns.intent.ACTION_CLOSE"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // After recreation the fragment manager restores the shown screens, so loading runs only
        // on a fresh start.
        if (savedInstanceState == null) load()
    }

    override fun onDestroy() {
        unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    /**
     * Loads the config, which names the applicant, and the server strings and dictionaries, then
     * shows the status. A failure shows the retry screen.
     */
    private fun load() {
        showLoading(true)
        lifecycleScope.launch {
            // Success shows the status, and failure puts up the retry screen with the error. The
            // spinner is hidden afterwards in both cases.
            when (val result = GetConfigUseCase(serviceLocator).execute(GetConfigUseCase.Params(force = true))) {
                is Result.Success -> showStatus()
                is Result.Failure -> show(RetryFragment.newInstance(ErrorInfo.RetryError(result.value)))
            }
            showLoading(false)
        }
    }

    /**
     * Shows a screen in the main container; a document flow over it is hidden.
     */
    private fun show(fragment: Fragment) {
        // Hidden first, so the new main screen is not covered by an old document flow.
        findViewById<View>(R.id.verification_container).isVisible = false
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    /**
     * Ends any document flow in the verification container and loads the status again.
     */
    private fun showStatus() {
        // The flow fragment is removed, not only hidden by show. That stops it, and a new
        // StatusFragment is created so the status is loaded again.
        supportFragmentManager.findFragmentById(R.id.verification_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        show(StatusFragment.createInstance())
    }

    private fun showFlow(fragment: Fragment) {
        // Shown before the replace. show and startCapture read this visibility later to tell
        // whether a flow is running.
        findViewById<View>(R.id.verification_container).isVisible = true
        supportFragmentManager.beginTransaction().replace(R.id.verification_container, fragment).commit()
    }

    /**
     * Starts the flow of the document's type in the verification container; an identity document
     * first picks its type in the selector, and the video selfie runs as its own activity.
     */
    fun openDocument(document: Document) {
        val session = serviceLocator.session
        // Without a current applicant no document opens.
        val applicant = serviceLocator.currentApplicant ?: return
        val type = document.type
        // Exact type matches are tested before the "IDENTITY" prefix. Every other type falls
        // through to the warning screen with no id-document type and no country.
        when {
            type.value == DocumentType.PHONE_VERIFICATION -> showFlow(IdentifierFragment.newInstance(IdentifierType.PHONE))
            type.value == DocumentType.EMAIL_VERIFICATION -> showFlow(IdentifierFragment.newInstance(IdentifierType.EMAIL))
            type.value == DocumentType.APPLICANT_DATA -> showFlow(ApplicantDataFragment.newInstance(type.value))
            type.value.startsWith("IDENTITY") -> {
                // Kept for the launcher callback, which receives only the activity result and not
                // the document.
                selectedDocument = document
                selectorFlow.launch(SNSDocumentSelectorActivity.createIntent(this, session, applicant, type.value))
            }
            type.value == "VIDEO_SELFIE" -> {
                selectedDocument = document
                videoFlow.launch(SNSVideoSelfieActivity.createIntent(this, session, document))
            }
            else -> showDocument(document, null, null)
        }
    }

    private fun showDocument(document: Document, idDocType: String?, country: String?) {
        // Also returns without doing anything when there is no applicant, leaving the current
        // screens as they are.
        val applicant = serviceLocator.currentApplicant ?: return
        showFlow(DocumentWarningFragment.newInstance(document, applicant, idDocType, country))
    }

    /**
     * Ends the running document flow (the verification screens call it when they are done).
     */
    fun close() = showStatus()

    /**
     * Reached from the close broadcast as well as from the hosted screens.
     */
    override fun onClose() = finish()

    /**
     * The SDK's final result: it is logged and the SDK closes.
     */
    override fun finishWithResult(result: ScreenResult) {
        Logger.d("The SDK finished with $result")
        finish()
    }

    /**
     * A first report shows the screen for the error. A report from that screen's button acts on
     * it: retry loads again, the others end the SDK with the screen's error result.
     */
    override fun onError(error: ErrorInfo) {
        // Whether the main container already holds an FsmScreenFragment decides whether this is a
        // new report or a button press on an error screen.
        val screen = supportFragmentManager.findFragmentById(R.id.fragment_container) as? FsmScreenFragment<*>
        when {
            // Cancellation always ends the SDK, whatever screen is shown.
            error is ErrorInfo.Cancelled -> finishWithResult(ScreenResult.Cancelled())
            // Rejections and failures get their own screens. Any other error gets the retry
            // screen, with a fresh RetryError when it is not one already.
            screen == null -> show(
                when (error) {
                    is ErrorInfo.RejectedError -> RejectedFragment.newInstance(error)
                    is ErrorInfo.Failure -> ErrorFragment.newInstance(error)
                    else -> RetryFragment.newInstance(error as? ErrorInfo.RetryError ?: ErrorInfo.RetryError())
                }
            )
            // From an error screen a retry reloads the config and the status; any other error ends
            // the SDK with that screen's result.
            error is ErrorInfo.RetryError -> load()
            else -> finishWithResult(screen.getErrorResult())
        }
    }

    override fun showLoading(show: Boolean) {
        findViewById<View>(R.id.sns_progress).isVisible = show
    }

    /** The activity has no chrome of its own to show or hide with the screen. */
    override fun onShowChanged(show: Boolean) = Unit

    /**
     * Shows the instructions of the capture step first; Continue on them starts the capture.
     */
    override fun startCapture(docType: String, scene: String, flowName: String?, onReady: () -> Unit) {
        // Each call replaces the pending capture, so only the latest one waits; proceed runs it
        // and clears it.
        pendingCapture = onReady
        // The step goes over the flow when one is shown, otherwise over the main screen. It is
        // added to the back stack so that proceed can pop it.
        val flowShown = findViewById<View>(R.id.verification_container).isVisible
        supportFragmentManager.beginTransaction()
            .replace(if (flowShown) R.id.verification_container else R.id.fragment_container, StepFragment.newInstance(docType, scene, null, false))
            .addToBackStack(null)
            .commit()
    }

    override fun proceed() {
        // Popped synchronously, so the previous screen is back before the capture starts. With
        // nothing pending, only the pop happens.
        supportFragmentManager.popBackStackImmediate()
        pendingCapture?.invoke()
        pendingCapture = null
    }
}
