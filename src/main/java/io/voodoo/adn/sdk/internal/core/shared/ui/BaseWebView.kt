package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.webkit.WebView

/**
 * Reserved androidx.webkit asset host, giving loaded content an https origin.
 */
const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net"

/**
 * A WebView with the settings ads use switched by name; HTML loads with the asset host as origin.
 */
open class BaseWebView(context: Context) : WebView(context) {
    fun enableJavaScript() {
        settings.javaScriptEnabled = true
    }

    fun setZoomEnabled(enabled: Boolean) {
        settings.setSupportZoom(enabled)
        settings.builtInZoomControls = enabled
        settings.displayZoomControls = false
    }

    fun setAutoPlayMediaEnabled(enabled: Boolean) {
        settings.mediaPlaybackRequiresUserGesture = !enabled
    }

    fun loadDataWithDefaultBaseUrl(html: String) {
        loadDataWithBaseURL(DEFAULT_BASE_URL, html, "text/html", "UTF-8", null)
    }
}
