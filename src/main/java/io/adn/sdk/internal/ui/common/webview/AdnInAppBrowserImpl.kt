/*
 * Wraps one AdnWebView behind the publisher-facing AdnInAppBrowser interface and forwards each
 * navigation call straight to that view. openInAppBrowser is the internal entry point: it builds a
 * browser, registers it in AdnInAppBrowserRegistry, launches it and then loads the url. release is
 * the last call. It removes the registry entry by uuid and destroys the WebView.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserRegistry
import java.util.UUID

internal class AdnInAppBrowserImpl(
    adnWebViewFactory: AdnWebViewFactory,
    context: Context
) : AdnInAppBrowser {

    /**
     * A random key fixed for this instance; release uses it to remove this browser from the
     * registry.
     */
    override val uuid: String = UUID.randomUUID().toString()

    /**
     * The WebView is created once, in the constructor, so view returns the same instance every
     * time.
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
        // The listener is stored on the view's client, which reports page start, finish and error
        // events to it. A later call replaces the earlier listener.
        adnWebView.setAdWebViewListener(listener)
    }

    override fun release() {
        AdnInAppBrowserRegistry.remove(uuid)
        with(adnWebView) {
            stopLoading()
            webChromeClient = null

            removeAllViews()
            // After destroy() the WebView must not be used, so no method of this browser should be
            // called after release.
            destroy()
        }
    }
}

/**
 * Opens [url] in a new in-app browser: the browser is saved in the registry and handed to the
 * publisher's [launcher] before it loads, so a listener the launcher sets gets every page event.
 */
internal fun openInAppBrowser(context: Context, url: String, launcher: AdnInAppBrowserLauncher): AdnInAppBrowser =
    AdnInAppBrowserImpl(AdnWebViewFactory(), context).also { browser ->
        AdnInAppBrowserRegistry.save(browser)
        launcher.launch(browser)
        browser.loadUrl(url)
    }
