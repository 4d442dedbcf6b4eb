/*
 * Gives SDK screens a shared lifecycle: the view comes from layoutId, and back presses go to an
 * overridable onBackPressed. The view model's loading flag and errors are forwarded to the host
 * activity when it implements ActivityCallback. Services come from the container found through the
 * session parcel in the activity's intent.
 */
package com.ixrevan.sns.core.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.ErrorInfo

/**
 * Base of the SDK screens: inflates layoutId, routes back presses to onBackPressed, hands the
 * view model's loading and errors to the host activity and gives the session's services.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    abstract val viewModel: VM

    /**
     * The view model whose loading and errors are handed on; the screen's own one unless overridden.
     */
    open val baseViewModel: BaseViewModel
        get() = viewModel

    abstract val layoutId: Int

    /**
     * The container of the session that started the host activity (extra "sns_extra_session").
     */
    val serviceLocator: ServiceContainer
        get() {
            // Recomputed on every access: the session is read from the intent each time and handed
            // to ServiceContainer.getOrCreate. A missing extra makes checkNotNull throw
            // IllegalStateException.
            val activity = requireActivity()
            val session = IntentCompat.getParcelableExtra(activity.intent, "sns_extra_session", SNSSession::class.java)
            return ServiceContainer.getOrCreate(activity, checkNotNull(session) { "No SDK session in the intent" })
        }

    val session: SNSSession
        get() = serviceLocator.session

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle: the callback acts only while the view is started and is
        // removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        baseViewModel.isLoading.observe(viewLifecycleOwner) { show ->
            (activity as? ActivityCallback)?.showLoading(show == true)
        }
        // Errors reach the activity wrapped in ErrorInfo.RetryError; if the host is not an
        // ActivityCallback, they are dropped.
        baseViewModel.isError.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { (activity as? ActivityCallback)?.onError(ErrorInfo.RetryError(it)) }
        }
    }

    /**
     * By default back does what it would do without this screen.
     */
    open fun onBackPressed() {
        // The callback is switched off so the dispatcher falls through to the next handler or to
        // the activity's default; otherwise the press would come straight back here. It is
        // switched on again for the next press.
        backCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
        backCallback.isEnabled = true
    }

    /**
     * The text of a string resource; a server text under the resource's name wins.
     */
    fun getLocalizedText(@StringRes id: Int): CharSequence = serviceLocator.resourceText.getText(id)

    fun getLocalizedString(@StringRes id: Int): String = getLocalizedText(id).toString()
}
