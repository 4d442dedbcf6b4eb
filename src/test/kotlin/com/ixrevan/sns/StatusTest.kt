/*
 * Checks the status screens the SDK activity shows for each review stage of the applicant, and the
 * screens reached from them. Each test prepares the rule's server (required steps, uploads,
 * rejection, approval, access token) and then starts the SDK; stage() waits until StatusFragment
 * holds a ReviewBaseFragment with bound rows, and rows() and texts() turn the shown views into
 * strings to compare. A row's status is not exposed directly, so describe() recovers it from the
 * subtitle colour. The last tests call SdkStateResolver and the list adapters directly, without a
 * running SDK.
 */
package com.ixrevan.sns

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.base.adapter.BaseViewHolder
import com.ixrevan.sns.core.data.model.*
import com.ixrevan.sns.core.widget.DocumentItemView
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.presentation.documents.*
import com.ixrevan.sns.presentation.host.InfoFragment
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.applicant.ReviewBaseFragment
import com.ixrevan.sns.presentation.screen.applicant.require.RequireDocumentsFragment
import com.ixrevan.sns.presentation.screen.applicant.reviewing.ReviewingDocumentsFragment
import com.ixrevan.sns.presentation.screen.applicant.submitting.SubmittingDocumentsFragment
import com.ixrevan.sns.presentation.screen.authVerification.IdentifierFragment
import com.ixrevan.sns.presentation.screen.error.ErrorFragment
import com.ixrevan.sns.presentation.screen.error.rejected.RejectedFragment
import com.ixrevan.sns.presentation.screen.error.retry.RetryFragment
import com.ixrevan.sns.presentation.screen.status.StatusFragment
import com.ixrevan.sns.presentation.screen.step.StepFragment
import com.ixrevan.sns.presentation.screen.support.SupportFragment
import java.io.IOException
import kotlin.reflect.KClass
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The status screens, documents opened from them, error, info and support screens. */
@RunWith(RobolectricTestRunner::class)
class StatusTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    /**
     * The fragment currently in the container with this id; by default that is the activity's main
     * screen.
     */
    private fun SNSAppActivity.shown(id: Int = R.id.fragment_container) = supportFragmentManager.findFragmentById(id)

    /** The stage screen inside the status (another than [before]) once its rows are bound. */
    private fun stage(activity: SNSAppActivity, before: Fragment? = null): ReviewBaseFragment {
        var stage: ReviewBaseFragment? = null
        waitFor("the stage screen") {
            // The status screen hosts the stage screen in its own child fragment manager, under
            // the same container id.
            stage = (activity.shown() as? StatusFragment)?.childFragmentManager?.findFragmentById(R.id.fragment_container) as? ReviewBaseFragment
            // Requires a stage other than before, so after a reload the old screen is not taken
            // for the new one, and requires at least one bound row.
            stage.let { it != null && it !== before && (it.listView?.adapter?.itemCount ?: 0) > 0 }
        }
        return stage!!
    }

    /** "title|subtitle|status" of each row (status by the subtitle's colour), "|end" for an end icon. */
    private fun rows(list: RecyclerView): List<String> {
        // Forcing measure and layout makes the RecyclerView create child views, which are read in
        // display order.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { (list.getChildAt(it) as DocumentItemView).describe() }
    }

    private fun DocumentItemView.describe(): String {
        // Maps the subtitle colour back to the first ImageStatus with that colour; first() throws
        // if none matches, and two statuses sharing a colour would both read as the earlier one.
        val status = ImageStatus.values().first { ContextCompat.getColor(context, it.color) == subtitleView.currentTextColor }
        // For example, a rejected selfie with an end icon reads Selfie|Blurry photo|REJECTED|end.
        return "${titleView.text}|${subtitleView.text}|$status" + if (iconEndView.drawable != null) "|end" else ""
    }

    /** The Reviewed screen's shown header, title, subtitle, description and moderation comment. */
    private fun texts(stage: Fragment) = listOf(R.id.header_title, R.id.title, R.id.subtitle, R.id.description, R.id.moderation_comment)
        .map { stage.requireView().findViewById<TextView>(it).takeIf { view -> view.isShown }?.text?.toString() }

    /** The applicant's stage on the server picks the status screen, its adapter and the SDK state (Reviewed: [reviewedShowsTheDecisionReopensDocumentsAndOpensLinks]). */
    @Test
    fun stageFromTheServerPicksTheScreenAndItsRows() {
        // Each call starts a fresh SDK and compares screen class, adapter class, rows and SDK
        // state in one assertion, so a mismatch prints all four.
        fun check(screen: KClass<*>, adapter: KClass<*>, state: SNSSDKState, vararg rows: String) {
            val stage = stage(startSdk(server).get())
            assertEquals(listOf(screen, adapter, rows.toList(), state),
                listOf(stage::class, stage.listAdapter::class, rows(stage.listView!!), SdkInstanceHolder.state))
        }
        // Nothing is uploaded yet: the requirement screen with empty subtitles.
        check(RequireDocumentsFragment::class, SimpleDocumentAdapter::class, SNSSDKState.Incomplete,
            "Identity document||INIT", "Selfie||INIT")
        // One of two documents uploaded: the missing one reads Not submitted and the uploaded one
        // In review.
        server.uploadImage("SELFIE")
        check(SubmittingDocumentsFragment::class, SubmittedDocumentAdapter::class, SNSSDKState.Incomplete,
            "Identity document|Not submitted|INIT", "Selfie|In review|PENDING")
        // Both uploaded: every row is pending and the SDK state moves to Pending.
        server.uploadImage("IDENTITY", "PASSPORT")
        check(ReviewingDocumentsFragment::class, PendingDocumentAdapter::class, SNSSDKState.Pending,
            "Identity document|Pending|PENDING", "Selfie|Pending|PENDING")
    }

    /** The decision's texts, comment and rows; a rejected row re-opens; links open support or a tab. */
    @Test
    fun reviewedShowsTheDecisionReopensDocumentsAndOpensLinks() {
        server.requireSteps("SELFIE", "PHONE_VERIFICATION")
        server.uploadImage("SELFIE")
        // The comment ends with a newline, yet the row shows Blurry photo, so the text is trimmed
        // before display.
        server.reject("Blurry photo\n")
        val activity = startSdk(server).get()
        var stage = stage(activity)
        // For this non-final rejection the header and the moderation comment are hidden and read
        // as null.
        assertEquals(listOf(null, "Some documents need attention", "Please upload the marked documents again.",
            "Tap a document to upload it again.", null), texts(stage))
        assertEquals(listOf("Selfie|Blurry photo|REJECTED|end", "Phone number|Not submitted|REJECTED"), rows(stage.listView!!))
        // Tapping the rejected selfie row opens its step in the verification container.
        stage.listView!!.getChildAt(0).performClick()
        waitFor("the selfie flow") { activity.shown(R.id.verification_container) is StepFragment }

        // final = true makes the rejection final; the next start shows the declined texts with the
        // comment.
        server.reject("Fake document", final = true)
        val help = SupportItem("Write to us", SupportItem.Type.Email, "help@example.org")
        // withItems adds a support entry, which the support screen lists first.
        val rejected = startSdk(server, configure = { withItems(listOf(help)) }).get()
        stage = stage(rejected)
        assertEquals(SNSSDKState.FinallyRejected, SdkInstanceHolder.state)
        assertEquals(listOf("Verification declined", null, null, "Contact support if you have questions.", "Fake document"), texts(stage))
        // A link in the texts opens as an ACTION_VIEW intent for that address.
        stage.viewModel.onUrlClicked("https://example.org/help")
        waitFor { true }
        val tab = shadowOf(rejected).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/help", tab.action to tab.dataString)
        // The description holds exactly one clickable span; clicking it opens the support screen
        // in the main container.
        val description = stage.requireView().findViewById<TextView>(R.id.description)
        (description.text as Spanned).getSpans(0, description.length(), ClickableSpan::class.java).single().onClick(description)
        waitFor("the support screen") { rejected.shown() is SupportFragment }
        val item = rejected.findViewById<LinearLayout>(R.id.sns_support_items).getChildAt(0)
        assertEquals("Write to us", item.findViewById<TextView>(R.id.sns_title).text.toString())

        // After approval, header, description and comment are shown, while title and subtitle are
        // hidden.
        server.approve()
        assertEquals(listOf("Verification complete", null, null, "Thank you. You can close this screen.",
            "All your documents were approved."), texts(stage(startSdk(server).get())))
    }

    /** A document opens the flow of its type; when the flow ends the status is loaded again. */
    @Test
    fun documentOpensItsFlowAndTheStatusReloadsWhenItEnds() {
        server.requireSteps("IDENTITY", "SELFIE", "PHONE_VERIFICATION")
        val activity = startSdk(server).get()
        val stage = stage(activity)
        // Documents keyed by their type name, so each can be opened by type.
        val documents = stage.viewModel.documents.value!!.associateBy { it.type.value }
        activity.openDocument(documents.getValue("IDENTITY"))
        // The identity document leaves the activity for the document selector.
        assertEquals(SNSDocumentSelectorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.openDocument(documents.getValue("PHONE_VERIFICATION"))
        // Phone verification stays inside the activity, as a fragment in the verification
        // container.
        waitFor("the phone flow") { activity.shown(R.id.verification_container) is IdentifierFragment }
        val flow = activity.findViewById<View>(R.id.verification_container)
        assertTrue(flow.isShown)

        // An upload made while the flow is open changes the stage that the reload after closing
        // will find.
        server.uploadImage("SELFIE")
        activity.close()
        // Passing the old stage makes stage() wait for its replacement; with the selfie uploaded,
        // the screen is now the submitting one.
        assertEquals(SubmittingDocumentsFragment::class, stage(activity, stage)::class)
        // Closing removes the flow fragment and hides its container.
        assertFalse(flow.isShown || activity.shown(R.id.verification_container) != null)
    }

    /** The activity shows the screen for each error; retry loads again, the others finish or close. */
    @Test
    fun errorScreensRetryFinishOrClose() {
        val token = server.accessToken
        // keep runs once the session exists, so the token is changed after start and the first
        // status load is refused.
        var activity = startSdk(server, keep = { server.accessToken = "refused" }).get()
        waitFor("the retry screen") { activity.shown() is RetryFragment }
        // One tap, one load: a refused load shows the retry screen again and waits for the next tap.
        val retry = activity.shown()
        activity.findViewById<View>(R.id.btnRetry).performClick()
        waitFor("a new retry screen") { activity.shown().let { it is RetryFragment && it !== retry } }
        // The request count after the second refusal; a pause and a drain of the main looper must
        // add none, so the retry screen does not load again by itself.
        val requests = server.requestCount
        Thread.sleep(300)
        waitFor { true }
        assertEquals(requests, server.requestCount)
        // With the valid token back, the next tap loads the status.
        server.accessToken = token
        activity.findViewById<View>(R.id.btnRetry).performClick()
        stage(activity)

        // A rejected error replaces the screen with RejectedFragment, and pressing back there
        // finishes the activity.
        activity.onError(ErrorInfo.RejectedError(IOException("declined")))
        waitFor("the rejected screen") { activity.shown() is RejectedFragment }
        assertEquals("Verification declined", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        activity = startSdk(server).get()
        stage(activity)
        // A failure shows ErrorFragment, which keeps the exception in its error result; its
        // primary button finishes the activity.
        activity.onError(ErrorInfo.Failure(IOException("broken")))
        waitFor("the error screen") { activity.shown() is ErrorFragment }
        val error = activity.shown() as ErrorFragment
        assertEquals("broken", (error.getErrorResult() as ScreenResult.ErrorResult).exception?.message)
        error.requireView().findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor("the SDK to finish") { activity.isFinishing }
    }

    /** The info screen shows its text; Close pops it, back closes the SDK. */
    @Test
    fun infoShowsItsTextClosePopsItAndBackClosesTheSdk() {
        val activity = startSdk(server).get()
        stage(activity)
        // Adds the info screen on top of the main container with a back-stack entry, so Close can
        // pop it.
        fun showInfo() = InfoFragment.create("Your data stays private").also {
            activity.supportFragmentManager.beginTransaction().add(R.id.fragment_container, it).addToBackStack(null).commit()
            waitFor { true }
        }
        val info = showInfo()
        assertEquals("Your data stays private", info.requireView().findViewById<TextView>(R.id.textView).text.toString())
        info.requireView().findViewById<View>(R.id.closeButton).performClick()
        waitFor { true }
        // Close popped the info screen while the SDK kept running.
        assertFalse(info.isAdded || activity.isFinishing)
        showInfo()
        // Although the info screen is on the back stack again, back finishes the activity instead
        // of popping it.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** The SDK state follows the applicant's review first, then whether its documents are submitted. */
    @Test
    fun sdkStateRules() {
        // Builds an applicant that has only a review status and an optional result.
        fun applicant(status: ReviewStatusType, result: ReviewResult? = null) = Applicant(review = Applicant.Review(status, result))
        fun done(answer: ReviewAnswerType, type: ReviewResult.RejectType? = null) =
            applicant(ReviewStatusType.Completed, ReviewResult(answer, rejectType = type))
        // sent has a result and so counts as submitted; missing has none.
        val sent = Document(DocumentType("SELFIE"), DocumentResult())
        val missing = Document(DocumentType("IDENTITY"))
        val init = applicant(ReviewStatusType.Init)
        // Worked through: Init with no documents gives null, Init with one missing is Incomplete
        // and with all sent Pending; a Pending review is Pending even with a missing document;
        // Completed Green is Approved regardless, and Red splits on reject type into
        // FinallyRejected and TemporarilyDeclined.
        assertEquals(listOf(null, "Incomplete", "Pending", "Pending", "Approved", "FinallyRejected", "TemporarilyDeclined"),
            listOf(init to emptyList(), init to listOf(sent, missing), init to listOf(sent),
                applicant(ReviewStatusType.Pending) to listOf(missing), done(ReviewAnswerType.Green) to listOf(missing),
                done(ReviewAnswerType.Red, ReviewResult.RejectType.Final) to listOf(sent),
                done(ReviewAnswerType.Red, ReviewResult.RejectType.Retry) to listOf(sent),
            ).map { (applicant, documents) -> SdkStateResolver.resolve(applicant, documents)?.name })
    }

    /** Rows by the document's state, bound in turn to one recycled row; taps reach the listeners (Simple and Pending rows: [stageFromTheServerPicksTheScreenAndItsRows]). */
    @Test
    fun adapterRows() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val type = DocumentType("SELFIE")
        // Four states: rejected with a padded comment, submitted with no answer, approved, and
        // never submitted.
        val documents = listOf(Document(type, DocumentResult(ReviewResult(ReviewAnswerType.Red, " Too dark\n"))),
            Document(type, DocumentResult()), Document(type, DocumentResult(ReviewResult(ReviewAnswerType.Green))), Document(type))
        val tapped = mutableListOf<Document>()
        fun <VH : BaseViewHolder<Document>> rows(adapter: BaseListAdapter<Document, VH>): List<String> {
            adapter.setItems(documents)
            // One holder is created and rebound for every position, so anything a bind leaves from
            // the previous row would show in the result.
            val holder = adapter.onCreateViewHolder(parent, 0)
            return documents.indices.map { position ->
                adapter.onBindViewHolder(holder, position)
                // Every bound row is clicked, so each document reaches the adapter's listener
                // once.
                holder.itemView.performClick()
                (holder.itemView as DocumentItemView).describe().substringAfter('|')
            }
        }
        // The submitted adapter shows any result as In review, whatever its answer.
        assertEquals(listOf("In review|PENDING", "In review|PENDING", "In review|PENDING", "Not submitted|INIT"),
            rows(SubmittedDocumentAdapter { tapped += it }))
        // The review adapter trims the comment, leaves the approved subtitle empty, adds the end
        // icon only to the rejected row, and marks a never-sent document as rejected.
        assertEquals(listOf("Too dark|REJECTED|end", "In review|PENDING", "|APPROVED", "Not submitted|REJECTED"),
            rows(ReviewDocumentAdapter { tapped += it }))
        // Both adapters forwarded every tap, in order.
        assertEquals(documents + documents, tapped)
    }
}
