// Stand-in for CustomTabsHelper of de.peilicke.sascha:android-customtabs (not served here): only the
// members the SDK calls, handing on to androidx.browser.
package saschpe.android.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens links in a Custom Tab when a browser offers them, otherwise through a fallback.
 */
object CustomTabsHelper {

    /**
     * The library points this extra at its own keep-alive service. The stand-in has no such
     * service, so the intent is left as it is.
     */
    fun addKeepAliveExtra(context: Context, intent: Intent) {
    }

    /**
     * Launches [uri] in the Custom Tabs browser found by androidx.browser, or hands it to
     * [fallback] when there is none.
     */
    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: WebViewFallback?) {
        val packageName = CustomTabsClient.getPackageName(context, null)
        if (packageName == null) {
            fallback?.openUri(context, uri)
        } else {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(context, uri)
        }
    }
}
