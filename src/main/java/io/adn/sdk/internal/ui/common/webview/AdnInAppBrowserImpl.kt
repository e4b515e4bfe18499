package io.adn.sdk.internal.ui.common.webview

import android.content.Context
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener

internal class AdnInAppBrowserImpl(
    adnWebViewFactory: AdnWebViewFactory,
    context: Context
) : AdnInAppBrowser {

    /**
     * The WebView is created once per browser, and view, navigation and release all act on this
     * same instance.
     */
    private val adnWebView: AdnWebView = adnWebViewFactory.create(context)

    override val view: AdnWebView get() = adnWebView

    override fun loadUrl(url: String) = adnWebView.loadUrl(url)

    override fun goBack() = adnWebView.goBack()

    override fun goForward() = adnWebView.goForward()

    override fun canGoBack(): Boolean = adnWebView.canGoBack()

    override fun canGoForward(): Boolean = adnWebView.canGoForward()

    override fun reload() = adnWebView.reload()

    override fun setListener(listener: AdnInAppBrowserListener) {
        adnWebView.setAdWebViewListener(listener)
    }

    override fun release() {
        // Loading is stopped before teardown, and destroy() runs last because the WebView cannot
        // be used after it.
        with(adnWebView) {
            stopLoading()
            webChromeClient = null

            removeAllViews()
            destroy()
        }
    }
}
