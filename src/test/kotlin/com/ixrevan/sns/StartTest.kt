/*
 * Covers the SDK's entry point: building it from a host activity with bad or good settings, the
 * status screen it opens, dismissing and shutting it down, and the crash handler it installs.
 * startSdk starts the SDK against the rule's server, can hand the running session to keep, and
 * applies extra builder settings. Shutdown is expected to undo what start added, so the host's log
 * tree leaves Timber and the default uncaught-exception handler goes back to the one that was set
 * before start.
 */
package com.ixrevan.sns

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.common.LogTree
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.InvalidConfigException
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

/** The host builds and starts the SDK; it opens SNSAppActivity on the applicant's status. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    @Test
    fun badConfigNamesEachError() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // build() checks every setting and throws one InvalidConfigException that lists all
        // errors, so the bad URL and the missing token appear together.
        val error = assertThrows(InvalidConfigException::class.java) {
            SdkInstanceHolder.Builder(host, "not a url", null)
                .withAccessToken(null, object : TokenExpirationHandler {})
                .build()
        }
        assertTrue(error.errors.any { it.startsWith("Api url must be valid") })
        assertTrue(error.errors.contains("Access token must be specified"))
    }

    @Test
    fun goodConfigShowsTheDocumentsWithServerTextsAndDismissClosesIt() {
        var session: SdkInstanceHolder.SdkSession? = null
        // A tree that drops every message; only its presence in Timber's forest is checked.
        val hostTree = object : LogTree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = Unit
        }
        val activity = startSdk(server, keep = { session = it }) { withLogTree(hostTree) }.get()
        // The tree is planted while the SDK starts, so it is in the forest once the activity
        // exists.
        assertTrue(hostTree in Timber.forest())
        waitFor("the document list") {
            // Elvis binds tighter than the comparison, so a missing list or adapter counts as zero
            // rows.
            activity.findViewById<RecyclerView>(R.id.sns_documents_list)?.adapter?.itemCount ?: 0 > 0
        }
        val list = activity.findViewById<RecyclerView>(R.id.sns_documents_list)
        assertEquals(2, list.adapter!!.itemCount)
        // The RecyclerView is measured and laid out by hand so that it creates its row views
        // before their texts are collected.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(list)
        // The titles are the server's strings; the bundled fallback would read "Identity".
        assertTrue(texts.toString(), texts.containsAll(listOf("Identity document", "Selfie")))

        // dismiss() on the session kept from startSdk closes the activity.
        session!!.dismiss()
        waitFor("the SDK to close") { activity.isFinishing }
        SdkInstanceHolder.shutdown()
        // After shutdown the host's tree is gone from Timber again.
        assertFalse(hostTree in Timber.forest())
    }

    /** A crash after onStart() is posted to the service log, then handed on; shutdown() restores the handler. */
    @Test
    fun crashIsPostedThenHandedOnAndShutdownRestoresTheHandler() {
        // Saved so the finally block restores this JVM-wide handler for the tests that follow.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // Collects handed-on throwables under a lock, since the first crash comes from another
        // thread.
        val previous = Thread.UncaughtExceptionHandler { _, e -> synchronized(handedOn) { handedOn += e } }
        Thread.setDefaultUncaughtExceptionHandler(previous)
        try {
            val activity = startSdk(server).get()
            waitFor("the status") { activity.findViewById<RecyclerView>(R.id.sns_documents_list) != null }
            // Starting the SDK has put its own handler in place of previous.
            assertNotSame(previous, Thread.getDefaultUncaughtExceptionHandler())

            val printed = ByteArrayOutputStream()
            val stdout = System.out
            // Output goes to a buffer while the crash is handled, so the check below can see what
            // was printed.
            System.setOut(PrintStream(printed, true))
            try {
                // join() waits for the thread to end, but the report is sent asynchronously, so
                // the call to the previous handler is waited for separately.
                Thread { crash() }.apply { start(); join() }
                waitFor("the previous handler") { synchronized(handedOn) { handedOn.isNotEmpty() } }
            } finally {
                System.setOut(stdout)
            }
            assertEquals("boom", handedOn.single().message)
            // Outside debug, the report's headers and body are not printed.
            assertFalse(printed.toString().contains(server.applicantId))
            // One crash, one log entry, carrying the exception's message, the applicant and a
            // stack trace that names the exception.
            val log = server.receivedLogs.single()
            assertEquals("error", log.level)
            assertEquals("uncaughtException", log.params["event"])
            assertEquals("boom", log.params["message"])
            assertEquals(server.applicantId, log.params["applicantId"])
            assertTrue(log.params["stackTrace"].orEmpty().contains("IllegalStateException: boom"))

            // On the main thread, whose looper has stopped after a crash, the report is posted and handed on at once.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), runCatching { crash() }.exceptionOrNull()!!)
            // Each crash reached both the server and the previous handler, so both counts are now
            // 2.
            assertEquals(2, handedOn.size)
            assertEquals(2, server.receivedLogs.size)

            SdkInstanceHolder.shutdown()
            // Shutdown puts back exactly the handler seen at start, not the JVM's original one.
            assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    /** Thrown one call deep, as the handler reads the location from the third stack frame. */
    private fun crash(): Nothing = throw IllegalStateException("boom")
}
