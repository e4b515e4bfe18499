/*
 * Forwards WebView page events to a WebClientListener, which StaticWebView uses to settle its load
 * result. Page start and finish map to onLoadStarted and onLoadSuccess. Errors and a crashed
 * renderer map to onLoadError. Every navigation with a non-null url is handed to the listener and
 * kept from loading in the view.
 */
package io.voodoo.adn.sdk.internal.core.staticad.kit

import android.graphics.Bitmap
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener

internal class StaticWebViewClient(private val listener: WebClientListener) : WebViewClientCompat() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.onLoadStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.onLoadSuccess()
    }

    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // This legacy overload carries no frame information, so any error it reports fails the
        // load.
        listener.onLoadError("StaticAdWebViewError")
        Log.e(TAG, "onReceivedError $description")
    }

    /**
     * This overload also fires for failed subresources; only a failed main page fails the load.
     */
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceErrorCompat
    ) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) listener.onLoadError("StaticAdWebViewError")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        listener.onLoadError("WebView will be destroyed")
        Log.e(TAG, "StaticAdWebViewProcessGoneError")
        // Returning true tells the system the crash was handled, so the app process is not killed;
        // the WebView must not be used afterwards.
        return true
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Android API 24")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null)
            // A null url falls back to the WebView's default loading.
            return false
        listener.shouldOverrideUrlLoading(url)
        // The listener's Boolean result is ignored, so navigation is always cancelled here.
        return true
    }

    companion object {
        private const val TAG = "StaticWebViewClient"
    }
}
