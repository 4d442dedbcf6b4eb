// Stand-in for WebViewFallback of de.peilicke.sascha:android-customtabs (not served here). The
// library shows the page in its own WebView activity; this one passes it to any viewer of the link.
package saschpe.android.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a link when no Custom Tabs browser is installed.
 */
class WebViewFallback {

    fun openUri(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
