package com.ixrevan.sns.presentation.screen.error2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment

/**
 * Base for full-screen error screens: view model emissions and back presses are routed to the host
 * activity.
 */
internal abstract class FsmScreenFragment<VM : FsmViewModel> : BaseScreenFragment<VM>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emitted error is handed to the host activity once.
        viewModel.liveState.observe(viewLifecycleOwner, Observer {
            it?.getContentIfNotHandled()?.let {
                (activity as? ActivityCallback)?.onError(it)
            }
        })
    }

    /**
     * Back closes the whole flow through the host; nothing happens if the activity is not an
     * ActivityCallback.
     */
    override fun onBackPressed() {
        (activity as? ActivityCallback)?.onClose()
    }

    /**
     * The result the SDK ends with when the host closes on this screen's error.
     */
    abstract fun getErrorResult(): ScreenResult

}
