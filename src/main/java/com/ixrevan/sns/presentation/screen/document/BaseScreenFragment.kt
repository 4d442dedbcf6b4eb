/*
 * Gives the document screens a presenter alias of the view model and a string lookup through the
 * base's localized text. A handled success event and a back press both call close on the host
 * activity when it is an SNSAppActivity. With any other host they do nothing.
 */
package com.ixrevan.sns.presentation.screen.document

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.BaseScreenViewModel

/**
 * The screen base of presentation.screen.base under the names the document screens use. A
 * document screen ends, back to the status, when its view model reports success or on back.
 */
internal abstract class BaseScreenFragment<VM : BaseScreenViewModel> :
    com.ixrevan.sns.presentation.screen.base.BaseScreenFragment<VM>() {

    val presenter: VM
        get() = viewModel

    fun getStringById(@StringRes id: Int): CharSequence = getLocalizedText(id)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to the view lifecycle, so it is registered again for every new
        // view. The activity closes only when getContentIfNotHandled hands out the event's
        // content.
        viewModel.isSuccess.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { (activity as? SNSAppActivity)?.close() }
        }
    }

    /**
     * This override calls neither super nor the back stack. Back closes the host activity, and it
     * does nothing when the host is not an SNSAppActivity.
     */
    override fun onBackPressed() {
        (activity as? SNSAppActivity)?.close()
    }
}
