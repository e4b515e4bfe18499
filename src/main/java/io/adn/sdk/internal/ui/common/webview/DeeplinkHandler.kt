/*
 * Opens a URL outside the app with an ACTION_VIEW intent, started from the WebView's own context.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

/** Hands a deep link to the system, which opens the app that handles it. */
internal class DeeplinkHandler {
    /**
     * With a null view nothing is started and no error is raised.
     */
    fun handleDeepLink(view: WebView?, url: String) {
        // NEW_TASK lets the target start even though the view's context need not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            view?.context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app on the device handles this link.
        }
    }
}
