/*
 * Declares an SDK in-app browser: its WebView, navigation, reload, page listener and release.
 */
package io.adn.sdk.publisher.inappbrowser

import android.webkit.WebView

/** An in-app browser the SDK opened, found in [AdnInAppBrowserRegistry] by its [uuid]. */
interface AdnInAppBrowser {
    val uuid: String

    val view: WebView

    fun loadUrl(url: String)

    fun goBack()

    fun goForward()

    fun canGoBack(): Boolean

    fun canGoForward(): Boolean

    fun reload()

    fun setListener(listener: AdnInAppBrowserListener)

    fun release()
}
