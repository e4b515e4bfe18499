/*
 * Sorts a URL by its scheme into an in-WebView link or a deep link.
 */
package io.adn.sdk.internal.ui.common.webview

import android.net.Uri

/** http and https links load in the WebView; any other scheme is a deep link. */
internal class LinkClassifier {
    /**
     * The scheme is lowercased, so HTTPS counts as https, and a URL with no scheme at all becomes
     * a DeepLink.
     */
    fun classify(url: String): LinkType =
        when (Uri.parse(url).scheme?.lowercase()) {
            "http", "https" -> LinkType.HttpLink(url)
            else -> LinkType.DeepLink(url)
        }
}
