/*
 * Shows a text passed in the fragment arguments, rendered from HTML, with a close button. create
 * stores the text under ARGS_DATA, and onViewCreated reads it back into the text view. The close
 * button pops the parent back stack, while a back press asks the hosting activity to close through
 * ActivityCallback.
 */
package com.ixrevan.sns.presentation.host

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment

internal class InfoFragment : BaseScreenFragment<ActionViewModel>() {

    companion object {
        /**
         * The key must match the one read in onViewCreated; arguments are kept across fragment
         * recreation.
         */
        fun create(data: String): InfoFragment {
            return InfoFragment().apply {
                arguments = Bundle().apply { putString("ARGS_DATA", data) }
            }
        }
    }

    override val viewModel: ActionViewModel by viewModels()
    override val baseViewModel: BaseViewModel get() = viewModel

    /**
     * Does nothing if the activity does not implement ActivityCallback.
     */
    override fun onBackPressed() {
        (activity
            as? ActivityCallback)?.onClose()
    }

    override val layoutId: Int get() = R.layout.fragment_sns_info_screen

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val closeButton = view.findViewById<Button>(R.id.closeButton)
        // The button text stays unset when the fragment has no context.
        closeButton?.text = context?.let { AppInfo.resolveString(it, R.string.sns_close) }
        closeButton?.setOnClickListener {
            onCloseClick(it)
        }

        // A missing argument leaves the text view with its layout text.
        arguments?.getString("ARGS_DATA")?.let { data ->
            view.findViewById<TextView>(R.id.textView)?.text = AppInfo.fromHtml(data, requireContext())
        }
    }

    private fun onCloseClick(view: View) {
        // Removes only this screen, unlike onBackPressed, which closes through the activity.
        parentFragmentManager.popBackStack()
    }
}
