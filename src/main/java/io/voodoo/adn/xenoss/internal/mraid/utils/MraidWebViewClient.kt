/*
 * Connects the MRAID WebView to its listener and serves bundled assets. Page start, page finish,
 * main-frame errors and loss of the render process are all reported to the listener, which
 * `MraidWebView` uses to set its load result. Each request passes through `assetLoader`. A URL
 * ending in mraid.js is rewritten to the bundled script's asset address. A response comes back
 * only for URLs under the asset loader's domain, and null lets the WebView fetch normally. URL
 * overrides are left to the listener.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener
import io.voodoo.adn.sdk.internal.core.shared.ui.errorDesc

private const val MRAID_JS_MATCHER = "mraid.js"
private const val ASSETS_MRAID_JS = "adn.mraid.js"

private const val TAG = "MraidWebViewClient"

internal class MraidWebViewClient(
    context: Context,
    private val listener: WebClientListener,
) : WebViewClientCompat() {
    /**
     * The handler on "/" maps any path under the asset loader's domain to a file of the same name
     * in the app's assets folder.
     */
    private val assetLoader: WebViewAssetLoader =
        WebViewAssetLoader.Builder()
            .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
            .build()

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        // Also runs after a failed load; the listener decides whether a success may replace an
        // earlier failure.
        listener.onLoadSuccess()
    }

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
        // Clears the listener's state so each new load starts with no result.
        listener.onLoadStarted()
    }

    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // A null description is sent as an empty string.
        listener.onLoadError(description.orEmpty())
        Log.e(TAG, "onReceivedError $description")
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceErrorCompat,
    ) {
        super.onReceivedError(view, request, error)
        // A failed subresource, such as an image, leaves the page loaded.
        if (request.isForMainFrame) listener.onLoadError(error.errorDesc())
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // Returning true tells the system the app handled the lost renderer, so the app is not
        // killed. This WebView can no longer be used afterwards.
        listener.onLoadError("WebView will be destroyed")
        Log.e(TAG, "onRenderProcessGone")
        return true
    }

    // Any request for mraid.js is redirected to the bundled MRAID script in the app assets.
    private fun resolveMraidJsPath(request: WebResourceRequest): Uri {
        // A request with no URL becomes the empty string, which does not end with mraid.js and is
        // parsed as is.
        val path = request.url?.toString() ?: ""

        // The suffix test also matches names like "foo-mraid.js". It misses "mraid.js?v=1",
        // because the query string comes last.
        return if (path.endsWith(MRAID_JS_MATCHER)) {
            Uri.parse("https://appassets.androidplatform.net/$ASSETS_MRAID_JS")
        } else {
            Uri.parse(path)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? =
        runCatching {
            // Any exception while resolving or looking up the asset yields null, so the request
            // falls back to a normal fetch instead of failing.
            assetLoader.shouldInterceptRequest(resolveMraidJsPath(request))
                .also {
                    // Logs every result, including "null" for requests the asset loader does not
                    // serve.
                    Log.w(TAG, it.toString())
                }
        }.getOrNull()

    @Deprecated("Deprecated in Android API 24")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
    ): Boolean {
        // The listener decides for a non-null URL; a null URL is left for the WebView to load.
        return url?.let {
            listener.shouldOverrideUrlLoading(it)
        } ?: false
    }
}
