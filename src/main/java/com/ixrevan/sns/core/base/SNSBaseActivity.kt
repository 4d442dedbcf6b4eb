/*
 * Subclasses supply the layout and, optionally, a view model whose errors are each logged and
 * toasted once. serviceContainer is resolved on first use, so the session extra must be present by
 * then.
 */
package com.ixrevan.sns.core.base

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.common.SNSSession
import logging.core.Logger

/**
 * Base of the SDK's own activities: applies the SDK theme, sets the layout and shows the view
 * model's errors. The services come from the session under the extra "sns_extra_session".
 */
abstract class SNSBaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    /**
     * When null, no error observer is attached.
     */
    abstract val baseViewModel: BaseViewModel?

    val serviceContainer: ServiceContainer by lazy {
        // checkNotNull throws IllegalStateException when the intent lacks the session.
        val session = IntentCompat.getParcelableExtra(intent, "sns_extra_session", SNSSession::class.java)
        ServiceContainer.getOrCreate(this, checkNotNull(session) { "No SDK session in the intent" })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to the inflated layout.
        setTheme(SdkInstanceHolder.theme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        baseViewModel?.isError?.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                Logger.e(it)
                // Shows the message, or the exception's toString when there is no message.
                Toast.makeText(this, it.message ?: it.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The text of a string resource; a server text under the resource's name wins.
     */
    fun getLocalizedString(@StringRes id: Int): String = serviceContainer.resourceText.getText(id).toString()
}
