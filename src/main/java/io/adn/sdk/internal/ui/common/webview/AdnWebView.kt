/*
 * A WebView subclass that configures itself when it is constructed. It turns on JavaScript and DOM
 * storage, uses a wide viewport with overview mode, and lets media play without a user gesture.
 * All navigation goes through an AdnWebViewClient, which keeps deep links out of the view. The
 * publisher listener reaches that client through setAdWebViewListener.
 */
package io.adn.sdk.internal.ui.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener

@SuppressLint("SetJavaScriptEnabled")
internal class AdnWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val adnWebViewClient: AdnWebViewClient = AdnWebViewClient(
        LinkClassifier(),
        DeeplinkHandler()
    )
) : WebView(context, attrs) {

    init {
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Basic settings
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Media on the page may start playing without the user tapping it first.
            mediaPlaybackRequiresUserGesture = false
        }

        // Set custom WebViewClient
        webViewClient = adnWebViewClient

        // Set WebChromeClient
        webChromeClient = WebChromeClient()
    }

    /**
     * Delegates to the client. Only one listener is held, so each call replaces the previous one.
     */
    fun setAdWebViewListener(listener: AdnInAppBrowserListener) = adnWebViewClient.setListener(listener)
}
