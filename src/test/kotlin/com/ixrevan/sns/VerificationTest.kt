/*
 * Drives the SDK's phone and e-mail verification screens end to end under Robolectric against
 * StubServer. Each test requires one step, opens it from the status list, types an identifier,
 * reads the code the server generated, and types that code or a wrong one. Network answers arrive
 * on server threads, so every screen change is awaited with waitFor. The resend timer and other
 * delayed posts are moved on with later, which advances only the main looper's clock.
 * VerificationRulesTest checks CodeStatus, Mask and EmailValidator as plain JUnit tests without
 * Robolectric.
 */
package com.ixrevan.sns

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.data.model.verification.CodeStatus
import com.ixrevan.sns.presentation.util.EmailValidator
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.authVerification.PinCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A phone or e-mail verification document asks for a code, checks it and closes. */
@RunWith(RobolectricTestRunner::class)
class VerificationTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    /** Starts the SDK with only [step] required and opens it from the status screen. */
    private fun open(step: String): SNSAppActivity {
        // requireSteps replaces the default IDENTITY and SELFIE steps, so the status list holds
        // just this one step.
        server.requireSteps(step)
        val activity = startSdk(server).get()
        waitFor("the document list") {
            // Elvis binds tighter than >, so this reads (itemCount ?: 0) > 0, and a missing list
            // or adapter counts as empty.
            activity.findViewById<RecyclerView>(R.id.sns_documents_list)?.adapter?.itemCount ?: 0 > 0
        }
        activity.findViewById<Button>(R.id.sns_primary_button).performClick()
        // isShown == true also covers a view that is not there yet, where the call gives null.
        waitFor("the identifier screen") { activity.findViewById<View>(R.id.identifier_submit)?.isShown == true }
        return activity
    }

    /** Lets [ms] pass on the main looper's clock (delayed posts). */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * There is no null check, so the view must exist or this throws.
     */
    private fun SNSAppActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types [code] box by box; the last digit completes it. */
    private fun SNSAppActivity.enterCode(code: String) {
        // Appending one character at a time fires the field's text watcher as typing would; no
        // submit click is made, because the last digit is expected to trigger the check.
        val field = findViewById<EditText>(R.id.pinField)
        code.forEach { field.append("$it") }
    }

    /**
     * Shifts each digit by one modulo 10; for example, 905 becomes 016. Every digit differs and
     * the length stays the same.
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    @Test
    fun emailIsVerifiedByTheCodeSentToIt() {
        val activity = open("EMAIL_VERIFICATION")
        val email = activity.findViewById<EditText>(R.id.identifier_email)
        val submit = activity.findViewById<Button>(R.id.identifier_submit)
        email.setText("not an address")
        assertFalse(submit.isEnabled)
        // The click is forced while submit is disabled: it must show the field error and send no
        // request, which lastCodeSentTo confirms by finding no code.
        submit.performClick()
        assertEquals(activity.getString(R.string.identifier_email_invalid),
            activity.findViewById<TextInputLayout>(R.id.identifier_email_layout).error.toString())
        assertNull(server.lastCodeSentTo("not an address"))

        email.setText("ann@example.com")
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitFor("the pin screen") { activity.findViewById<View>(R.id.pinField) != null }
        // The server keeps each generated code in memory by identifier, and lastCodeSentTo returns
        // the newest one for this address.
        val code = server.lastCodeSentTo("ann@example.com")!!
        assertTrue(activity.text(R.id.subtitleView).contains("ann@example.com"))

        // With maxCodeAttempts at its default of 3, one wrong code leaves the verification in
        // retry, so the screen shows the retry error and empties the field.
        activity.enterCode(wrong(code))
        waitFor("the retry text") { activity.findViewById<TextInputLayout>(R.id.errorLayout).error != null }
        assertEquals(activity.getString(R.string.sns_verification_code_retry_error),
            activity.findViewById<TextInputLayout>(R.id.errorLayout).error.toString())
        assertEquals("", activity.text(R.id.pinField))

        val resend = activity.findViewById<TextView>(R.id.resendButton)
        // timeToResendInSec is 60 by default, so resend stays disabled until 60000 ms pass on the
        // looper clock.
        assertFalse(resend.isEnabled)
        later(60_000)
        assertTrue(resend.isEnabled)
        // The fragment's view model holds the current verification answer, whose id identifies the
        // server-side verification.
        val pin = activity.supportFragmentManager.findFragmentById(R.id.verification_container) as PinCodeFragment
        val first = pin.viewModel.codeResponse.id
        resend.performClick()
        waitFor("the timer again") { !resend.isEnabled }
        // Each resend creates a new verification, with a new id and code, in StubServer, so
        // waiting for the id to change ensures the next code typed belongs to it.
        waitFor("the new code") { pin.viewModel.codeResponse.id != first }

        activity.enterCode(server.issuedCode(pin.viewModel.codeResponse.id!!)!!)
        waitFor("the status screen") { activity.findViewById<View>(R.id.verificationStatusText) != null }
        assertEquals(activity.getString(R.string.sns_verification_code_approved_email_description),
            activity.text(R.id.verificationStatusText))
        // later(1000) lets the delayed move away from the approved status screen run on the looper
        // clock.
        later(1000)
        // Back on the status, now the reviewed one: the only step is approved.
        waitFor("the reviewed status") {
            activity.findViewById<View>(R.id.verificationStatusText) == null &&
                activity.findViewById<View>(R.id.documents_list)?.isShown == true
        }
    }

    @Test
    fun phoneIsFormattedByThePickedCountrysMaskAndVerified() {
        // The country set here comes back from clientIntegrationSettings, and the phone field is
        // expected to start with its dial code: GBR gives +44.
        server.geoIpCountry = "GBR"
        val activity = open("PHONE_VERIFICATION")
        val phone = activity.findViewById<EditText>(R.id.identifier_phone)
        waitFor("the prefix of the country by IP") { phone.text.toString() == "+44" }

        activity.findViewById<View>(R.id.identifier_phone_icon).performClick()
        // later(100) runs the posted work so the country picker dialog exists before
        // getLatestDialog is called.
        later(100)
        val search = ShadowDialog.getLatestDialog().findViewById<TextInputLayout>(R.id.sns_rootView)
            .editText as AutoCompleteTextView
        // Of the server's three countries, only United States contains "sta", and only when case
        // is ignored, so one suggestion is expected.
        search.setText("sta")
        waitFor("the search result") { search.adapter?.count == 1 }
        assertEquals("United States", search.adapter.getItem(0).toString())
        // Selecting row 0 and calling performCompletion act as the user choosing the suggestion.
        search.listSelection = 0
        search.performCompletion()
        waitFor("the picked country's prefix") { phone.text.toString() == "+1" }

        "2025550123".forEach { phone.append("$it") }
        // The USA mask ### ### #### formats the ten digits, and the first group follows the +1
        // prefix with no space: "+1" plus "202 555 0123".
        assertEquals("+1202 555 0123", phone.text.toString())
        activity.findViewById<Button>(R.id.identifier_submit).performClick()
        waitFor("the pin screen") { activity.findViewById<View>(R.id.pinField) != null }
        // The server stores the identifier as sent, trimmed only, so the lookup uses the formatted
        // number.
        activity.enterCode(server.lastCodeSentTo("+1202 555 0123")!!)
        waitFor("the status screen") { activity.findViewById<View>(R.id.verificationStatusText) != null }
        assertEquals(activity.getString(R.string.sns_verification_code_approved_phone_description),
            activity.text(R.id.verificationStatusText))
    }

    @Test
    fun refusedNumberAndRejectedCodeAreShown() {
        server.geoIpCountry = "GBR"
        // With one attempt allowed, the first wrong code rejects the verification instead of
        // asking for a retry.
        server.maxCodeAttempts = 1
        val activity = open("PHONE_VERIFICATION")
        val phone = activity.findViewById<EditText>(R.id.identifier_phone)
        val submit = activity.findViewById<Button>(R.id.identifier_submit)
        waitFor("the prefix of the country by IP") { phone.text.toString() == "+44" }
        // "+4412" has 4 digits, and the server wants at least 7 in a phone identifier. It answers
        // 400 with the bad-identifier message followed by the type and number, so the assertion
        // below checks only the prefix.
        phone.append("12")
        submit.performClick()
        val layout = activity.findViewById<TextInputLayout>(R.id.identifier_phone_layout)
        waitFor("the server's refusal") { layout.error != null }
        assertTrue(layout.error.toString().startsWith("The e-mail address or phone number is not valid"))
        // The refusal leaves submit enabled so the number can be corrected and sent again.
        assertTrue(submit.isEnabled)

        "34567890".forEach { phone.append("$it") }
        // The number now has 12 digits (44, 12 and 34567890), so the server accepts it.
        submit.performClick()
        waitFor("the pin screen") { activity.findViewById<View>(R.id.pinField) != null }
        // The field's current text, as formatted by the mask, is the identifier the server stored.
        activity.enterCode(wrong(server.lastCodeSentTo(phone.text.toString())!!))
        waitFor("the status screen") { activity.findViewById<View>(R.id.verificationStatusText) != null }
        assertEquals(activity.getString(R.string.sns_verification_code_declined_phone_description),
            activity.text(R.id.verificationStatusText))
        // later(1000) runs the delayed work that is expected to show closeButton on the declined
        // status.
        later(1000)
        val close = activity.findViewById<Button>(R.id.closeButton)
        assertTrue(close.isShown)
        close.performClick()
        waitFor("the status list again") { activity.findViewById<View>(R.id.sns_documents_list)?.isShown == true }
    }
}

/** The rules the verification screens rest on. */
class VerificationRulesTest {

    @Test
    fun codeStatusMaskAndEmailRules() {
        // The server's status is a String?, which the companion's valueOf reads.
        assertEquals(listOf(CodeStatus.VERIFIED, CodeStatus.RETRY, CodeStatus.UNKNOWN, CodeStatus.UNKNOWN),
            listOf<String?>("VERIFIED", "retry", "expired", null).map { CodeStatus.valueOf(it) })

        // The pure number must fit one of the masks. 7911123456 has 10 digits and fits the first;
        // 7911123 has 7 and fits the second; 791112345 has 9 and fits neither.
        val mask = Mask("44", listOf("#### ######", "### ####"))
        // The plus sign, the country code 44, the space and the dash are all dropped.
        assertEquals("7911123456", mask.getPureNumber("+44 7911-123456"))
        assertTrue(mask.validate("+44 7911 123456"))
        assertTrue(mask.validate("+44 791 1123"))
        assertFalse(mask.validate("+44 7911 12345"))
        // 14 is the plus sign, the two-digit code and the longest mask's 11 characters; +1202 555
        // 0123 is also 14.
        assertEquals(14, mask.getMaxLength())

        assertTrue(EmailValidator.isValid("ann@example.com"))
        assertFalse(EmailValidator.isValid("ann@"))
        assertFalse(EmailValidator.isValid("not an address"))
    }
}
