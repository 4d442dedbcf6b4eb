/*
 * Robolectric tests that drive the SDK activity against a local server rule. They wait for the
 * status screen, open the applicant-data form, read its inputs by hint, then fill and submit them.
 * Afterwards they check what the server stored through the container's current applicant. waitFor
 * polls instead of sleeping, and each step after a submit waits for a new status fragment so the
 * old one is not taken for the reply.
 */
package com.ixrevan.sns

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.applicant.DocumentListFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The applicant-data document, from the status screen to the server and back. */
@RunWith(RobolectricTestRunner::class)
class ApplicantDataTest {

    /**
     * JUnit builds the class anew for each test, so every test gets its own rule instance.
     */
    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() = server.requireSteps("APPLICANT_DATA", "SELFIE")

    /** The form's inputs by their hint, once it shows [count] of them. */
    private fun form(activity: SNSAppActivity, count: Int): Map<String, TextInputLayout> {
        // Cleared on each poll, so inputs from a half-built form are not kept.
        val inputs = mutableListOf<TextInputLayout>()
        // Walks the tree depth first, so the inputs come in layout order. associateBy keeps that
        // order, which the asserted key list relies on.
        fun collect(v: View) {
            if (v is TextInputLayout) inputs += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        waitFor("the form") {
            inputs.clear()
            activity.findViewById<ViewGroup>(R.id.sns_applicant_data_fields)?.let(::collect)
            // Both the input count and an enabled submit button must hold before the form is used.
            inputs.size == count && activity.findViewById<View>(R.id.sns_applicant_data_submit).isEnabled
        }
        // Keyed by hint, so if two inputs share a hint only the last one is kept.
        return inputs.associateBy { it.hint.toString() }
    }

    /**
     * setText bypasses the keyboard but still fires the text watchers.
     */
    private fun TextInputLayout.type(text: String) = editText!!.setText(text)

    private fun TextInputLayout.text() = editText!!.text.toString()

    private fun submit(activity: SNSAppActivity) = activity.findViewById<View>(R.id.sns_applicant_data_submit).performClick()

    /** The stage screen inside the status screen. */
    private fun shown(activity: SNSAppActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        ?.childFragmentManager?.findFragmentById(R.id.fragment_container)

    /** The documents of the status screen shown after [before], as read from the server. */
    private fun statusDocuments(activity: SNSAppActivity, before: Any? = null) = run {
        // When before is given, only a different DocumentListFragment counts, so the wait is for
        // the status screen rebuilt after a submit.
        waitFor("the status") { shown(activity).let { it is DocumentListFragment && it !== before } }
        val list = (shown(activity) as DocumentListFragment).viewModel
        // The list fragment exists before its documents load, and null means they are not loaded
        // yet.
        waitFor("the documents") { list.documents.value != null }
        list.documents.value!!
    }

    /**
     * The applicant that StatusViewModel stored on the container after its latest load.
     */
    private val applicant get() = ServiceContainer.current!!.currentApplicant!!

    @Test
    fun formIsCheckedUploadedAndCountsAsSubmitted() {
        val activity = startSdk(server).get()
        statusDocuments(activity)
        // The primary button of the status screen opens the form.
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        val form = form(activity, 5)
        // The fields of the applicant's data set, labelled by the config.
        assertEquals(listOf("First name", "Last name", "Middle name", "Date of birth", "Country"), form.keys.toList())

        form.getValue("Last name").type("Lovelace")
        // A future date, which the assertions below expect to be reported as not valid.
        form.getValue("Date of birth").type("Jan 1, 2999")
        submit(activity)
        // Errors show only after submit, so the first-name error signals that validation ran.
        waitFor("the errors") { form.getValue("First name").error != null }
        assertEquals("This field is required", form.getValue("First name").error)
        assertEquals("The value is not valid", form.getValue("Date of birth").error)
        // Last name was filled, so it carries no error.
        assertNull(form.getValue("Last name").error)

        form.getValue("First name").type("Ada")
        form.getValue("Date of birth").type("Dec 10, 1815")
        form.getValue("Country").type("United Kingdom")
        // Kept so that statusDocuments waits for a new status screen rather than this one.
        val before = shown(activity)
        submit(activity)
        val document = statusDocuments(activity, before).first { it.type.value == DocumentType.APPLICANT_DATA }
        assertTrue(document.isSubmitted)
        // Stored on the server: the date in its yyyy-MM-dd form, the country by its code.
        val info = applicant.info!!
        assertEquals(listOf("Ada", "Lovelace", "1815-12-10", "GBR"), listOf(info.firstName, info.lastName, info.dob, info.country))
    }

    @Test
    fun fieldRules() {
        // Stored on the server before the SDK starts, so the form opens with these values.
        patchInfo("""{"fields": {"firstName": "Ada", "lastName": "Lovelace", "dob": "1815-12-10", "country": "GBR"}}""")
        server.includedFields = listOf("firstName", "lastName", "dob", "country")
        // Example: of the four included fields, lastName is excluded, leaving first name, date of
        // birth and country. That is the three the form must show.
        server.excludedFields = listOf("lastName")
        val activity = startSdk(server).get()
        // Opens the form from the status list instead of through the primary button.
        activity.openDocument(statusDocuments(activity).first { it.type.value == DocumentType.APPLICANT_DATA })
        // Middle name is not included, last name excluded; the stored values show, the date reformatted.
        val form = form(activity, 3)
        assertEquals(mapOf("First name" to "Ada", "Date of birth" to "Dec 10, 1815", "Country" to "United Kingdom"),
            form.mapValues { it.value.text() })
        // Opening the country picker and leaving it without a pick keeps the country.
        form.getValue("Country").editText!!.performClick()
        // Cancelling the dialog is how the picker is left without a pick.
        ShadowDialog.getLatestDialog().cancel()
        assertEquals("United Kingdom", form.getValue("Country").text())

        // A known value that is required if known may not be cleared: the server refuses it.
        form.getValue("Date of birth").type("")
        submit(activity)
        val error = activity.findViewById<TextView>(R.id.sns_applicant_data_error)
        // The refusal shows in the form's error text, and the form stays in place for the next
        // attempt.
        waitFor("the refusal") { error.text.isNotEmpty() }
        assertTrue(error.text.toString(), error.text.contains("Required data is missing"))
        // The server kept the old date.
        assertEquals("1815-12-10", applicant.info?.dob)

        // One that is optional if known is cleared on the server.
        form.getValue("Date of birth").type("Dec 10, 1815")
        // This time the date is restored and the country is cleared.
        form.getValue("Country").type("")
        val before = shown(activity)
        submit(activity)
        statusDocuments(activity, before)
        // Only the cleared field becomes null. Last name is not checked because the form never
        // showed it.
        assertEquals(listOf("Ada", "1815-12-10", null), listOf(applicant.info?.firstName, applicant.info?.dob, applicant.info?.country))
    }

    /**
     * Sends the PATCH straight over HTTP with the server's access token, outside the SDK. The test
     * fails unless the response is a success.
     */
    private fun patchInfo(json: String) {
        val request = Request.Builder().url("${server.url}resources/applicants/${server.applicantId}/info")
            .header("Authorization", "Bearer ${server.accessToken}")
            .patch(json.toRequestBody("application/json".toMediaType())).build()
        // use closes the response once the check is done.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }
}
