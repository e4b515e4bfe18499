package io.adn.sdk.internal.ui.common.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError

/**
 * Custom WebViewClient that hands deep links to the [DeeplinkHandler] instead of
 * letting the WebView navigate to them, and reports page events to the listener.
 */
internal class AdnWebViewClient(
    private val linkClassifier: LinkClassifier,
    private val deeplinkHandler: DeeplinkHandler
) : WebViewClient() {

    /**
     * Stays null until setListener is called, so page events before that are dropped.
     */
    private var adnInAppBrowserListener: AdnInAppBrowserListener? = null

    private fun handleDeepLinkNavigation(url: String, view: WebView?) {
        deeplinkHandler.handleDeepLink(view, url)
    }

    /**
     * Handles navigation based on link type:
     * - For DeepLink: Passes it to the deeplink handler and prevents WebView navigation
     * - For HttpLink: Allows WebView to handle navigation
     */
    private fun shouldOverrideNavigation(url: String, view: WebView?): Boolean =
        when (linkClassifier.classify(url)) {
            is LinkType.DeepLink -> {
                handleDeepLinkNavigation(url, view)
                // Returning true stops the WebView from loading the deep link itself.
                true // Prevent WebView navigation
            }
            is LinkType.HttpLink -> false // Allow WebView navigation
        }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Events with a null URL are not passed to the listener.
        url?.let { adnInAppBrowserListener?.onPageStarted(it) }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        url?.let { adnInAppBrowserListener?.onPageFinished(it) }
    }

    /**
     * When request is null, the string "null" is what gets classified.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        shouldOverrideNavigation(request?.url.toString(), view)

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // A timeout maps to TimeoutError. Host lookup and connect failures map to NetworkError. A
        // null error or any other code maps to UnknownError.
        val webViewError = when (error?.errorCode){
            WebViewClient.ERROR_TIMEOUT -> AdnWebViewError.TimeoutError
            WebViewClient.ERROR_HOST_LOOKUP,
            WebViewClient.ERROR_CONNECT -> AdnWebViewError.NetworkError
            else -> AdnWebViewError.UnknownError
        }

        // WebView calls this for any failed resource, not only the main page, so one page can
        // report several errors.
        adnInAppBrowserListener?.onPageError(
            url = request?.url?.toString() ?: "",
            error = webViewError
        )
    }

    fun setListener(adnInAppBrowserListener: AdnInAppBrowserListener) {
        this.adnInAppBrowserListener = adnInAppBrowserListener
    }
}
