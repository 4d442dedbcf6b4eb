/*
 * Shared helpers for the Robolectric tests that run the SDK against StubServer. ServerRule gives
 * each test a started server and, after the test, shuts the SDK session down before the server it
 * talks to. startSdk plays the host app's part and returns the controller of the SDK's own
 * activity. waitFor pumps the main looper while the server answers on its own threads. uploadImage
 * sends an image over plain HTTP, so a test can begin with data already on the server.
 */
package com.ixrevan.sns

import android.app.Activity
import android.os.Looper
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.stubs.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the server replacement before each test; after it, ends the SDK session and the server. */
class ServerRule : ExternalResource() {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own server
     * and applicant.
     */
    val server = StubServer()
    override fun before() = server.start()
    override fun after() {
        SdkInstanceHolder.shutdown()
        server.shutdown()
    }
}

/** Runs the main looper until [condition] holds; the server answers on its own threads. */
fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs the tasks already queued on the Robolectric main looper, so callbacks the SDK
        // posted from network threads are delivered before the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so a condition that turns true on the last
        // pass still succeeds.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** The host's part of the start: builds the SDK against [server] from [host], lets [configure] add to the Builder, hands the session to [keep] and starts it. */
internal fun startSdk(
    server: StubServer,
    host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get(),
    keep: (SdkInstanceHolder.SdkSession) -> Unit = {},
    configure: SdkInstanceHolder.Builder.() -> Unit = {},
): ActivityController<SNSAppActivity> {
    // configure runs after the token is set, and keep receives the built session before onStart is
    // called.
    SdkInstanceHolder.Builder(host, server.url, null)
        .withAccessToken(server.accessToken, object : TokenExpirationHandler {})
        .apply(configure)
        .build()
        .also(keep)
        .onStart()
    // onStart is expected to launch SNSAppActivity from the host; Robolectric records that intent
    // without starting it, so the test builds the activity from the same intent.
    val intent = shadowOf(host).nextStartedActivity
    assertEquals(SNSAppActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(SNSAppActivity::class.java, intent).setup()
}

/** Uploads an image for [step] to the server directly, as an earlier session of the applicant did. */
fun StubServer.uploadImage(step: String, idDocType: String = step, side: String? = null) {
    // idDocSubType is a quoted side or the bare JSON null; for example, side FRONT_SIDE gives
    // "idDocSubType":"FRONT_SIDE". No country is sent.
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("metadata", """{"idDocSetType":"$step","idDocType":"$idDocType","idDocSubType":${side?.let { "\"$it\"" }}}""")
        .addFormDataPart("content", "a.jpg", byteArrayOf(1).toRequestBody("image/jpeg".toMediaType())).build()
    // url ends in '/', so the path is appended directly, and the bearer token must match or the
    // server answers 401.
    val request = Request.Builder().url("${url}resources/applicants/$applicantId/info/idDoc")
        .header("Authorization", "Bearer $accessToken").post(body).build()
    OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
}
