/*
 * Shows the host side of an integration in runnable form. ExampleHost starts a StubServer in
 * onCreate and builds and starts the SDK for the server's flow. ExampleHostRun launches that
 * activity under Robolectric, follows the intent the SDK started into SNSAppActivity, waits for
 * the status list and prints the visible texts of its rows. The host owns the server, so the After
 * step shuts down the SDK session first and that server second.
 */
package com.ixrevan.sns.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.stubs.StubServer
import com.ixrevan.sns.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An example host app: it does only the host's part, starting the server replacement and the SDK
 * for the server's flow.
 */
class ExampleHost : Activity() {

    /**
     * Each ExampleHost instance creates its own server, which is started in onCreate.
     */
    val server = StubServer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start binds the loopback port that url is built from, so it comes before the Builder.
        server.start()
        // Passes the one flow name the server's flow init endpoint accepts; any other name there
        // gives 404.
        SdkInstanceHolder.Builder(this, server.url, server.flowName)
            .withAccessToken(server.accessToken, object : TokenExpirationHandler {})
            .build()
            .onStart()
    }
}

/**
 * Runs [ExampleHost] under Robolectric and prints the SDK's first screen:
 * `mvn -B test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {

    private lateinit var host: ExampleHost

    @After
    fun tearDown() {
        SdkInstanceHolder.shutdown()
        host.server.shutdown()
    }

    @Test
    fun run() {
        host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
        val intent = shadowOf(host).nextStartedActivity
        val sdk = Robolectric.buildActivity(SNSAppActivity::class.java, intent).setup().get()
        val list = { sdk.findViewById<RecyclerView>(R.id.sns_documents_list) }
        // Parentheses keep a missing list or adapter counting as zero items.
        waitFor("the first screen") { (list()?.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out the list at 1080x2000 makes the RecyclerView create its row
        // views; before layout, childCount stays 0.
        list().measure(0, 0); list().layout(0, 0, 1080, 2000)
        println("First screen: " + sdk.findViewById<TextView>(R.id.sns_title).text)
        // Each row prints as its visible, non-blank texts joined with " | ".
        for (i in 0 until list().childCount) println("  - " + texts(list().getChildAt(i)).joinToString(" | "))
    }

    /**
     * Walks the view tree depth-first and keeps the text of shown, non-blank TextViews (Buttons
     * included, as subclasses). Other leaf views give nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
