/*
 * Connects each screen's view model to the host activity by observing result, document, link and
 * support-request events once the view exists. Every observer is tied to viewLifecycleOwner, so it
 * is removed when the view is destroyed. Each event acts only when getContentIfNotHandled returns
 * non-null content. Results and documents reach the activity only when it is an SNSAppActivity,
 * links open in a custom tab, and support requests swap in a support fragment.
 */
package com.ixrevan.sns.presentation.screen.base

import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.BaseFragment
import com.ixrevan.sns.core.presentation.support.SupportFragmentProvider
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

internal abstract class BaseScreenFragment<VM: BaseScreenViewModel>: BaseFragment<VM>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.observeResult().observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { result ->
                (activity as? SNSAppActivity)?.finishWithResult(result)
            }
        }

        viewModel.observeDocuments().observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { document ->
                (activity as? SNSAppActivity)?.openDocument(document)
            }
        }

        viewModel.observeUris().observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let { uri ->
                CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build()
                    .also {
                        // The keep-alive extra is added to the intent before the tab opens, and
                        // WebViewFallback is the library's fallback handler for openCustomTab.
                        CustomTabsHelper.addKeepAliveExtra(requireContext(), it.intent)
                    }.also {
                        CustomTabsHelper.openCustomTab(requireContext(), it, uri, WebViewFallback())
                    }
            }
        }

        viewModel.isSupportRequested.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                val contentFragment = SupportFragmentProvider.createSupportFragment()

                // If the fragment is detached, activity is null and the already consumed request
                // is dropped.
                activity?.supportFragmentManager?.let {
                    with(it.beginTransaction()) {
                        // Places the support fragment into the container
                        replace(R.id.fragment_container, contentFragment, "SNSSupportFragment")
                        // Adding to the back stack lets Back pop the support fragment and restore
                        // the previous screen in fragment_container.
                        addToBackStack(null)
                        commit()
                    }
                }
            }
        }
    }

}
