package io.voodoo.adn.sdk.internal.core.shared.ui

import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewFeature

/**
 * Never throws: no feature support or any failure while reading yields "Unknown error".
 */
fun WebResourceErrorCompat.errorDesc(): String = try {
    // The description is only read when the WebView reports support for it
    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION))
        description.toString() else "Unknown error"
} catch (_: Throwable) {
    "Unknown error"
}

/**
 * What a WebViewClient reports about loading, and the URLs it lets the listener take.
 */
interface WebClientListener {
    fun onLoadStarted()
    fun onLoadSuccess()
    fun onLoadError(error: String)
    fun shouldOverrideUrlLoading(url: String): Boolean
}
