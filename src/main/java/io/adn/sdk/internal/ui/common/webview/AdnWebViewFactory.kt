/*
 * Builds a new AdnWebView for the given context on every call, with nothing cached or shared.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context

/** Makes the WebView of each in-app browser. */
internal class AdnWebViewFactory {
    fun create(context: Context): AdnWebView = AdnWebView(context)
}
