/*
 * Forwards an ad WebView's page lifecycle to a WebClientListener. Page start and finish become
 * load-started and load-success, while a main-frame error or a crashed renderer becomes a load
 * error with a fixed code. Each resource request is first rewritten so that a URL ending in the
 * MRAID script name points at the bundled asset. It is then offered to a WebViewAssetLoader that
 * serves files from the app's assets. Decisions on links the page tries to open are delegated to
 * the listener.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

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

internal class MraidWebViewClient(
    context: Context,
    private val listener: WebClientListener,
) : WebViewClientCompat() {

    companion object {
        private const val TAG = "MraidWebViewClient"
        private const val MRAID_JS_MATCHER = "mraid.js"
        private const val ASSETS_MRAID_JS = "adn.mraid.js"
    }

    /**
     * Maps the whole path space of the loader's default domain to the assets folder, so a request
     * for adn.mraid.js on that domain reads assets/adn.mraid.js. The application context is used
     * so the loader keeps no reference to an Activity.
     */
    private val assetLoader =
        WebViewAssetLoader.Builder().addPathHandler(
            "/",
            WebViewAssetLoader.AssetsPathHandler(context.applicationContext),
        ).build()

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
        listener.onLoadStarted()
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        listener.onLoadSuccess()
    }

    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // The same code as the newer overload is sent for every error this path receives; the
        // description only reaches the log.
        listener.onLoadError("MraidAdWebViewError")
        Log.e(TAG, "onReceivedError $description")
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceErrorCompat,
    ) {
        super.onReceivedError(view, request, error)
        // A failed subresource, such as an image, leaves the page loaded.
        if (request.isForMainFrame) listener.onLoadError("MraidAdWebViewError")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // Returning true tells the WebView the crash was handled, so the app process is not killed
        // along with the renderer.
        listener.onLoadError("MraidAdWebViewProcessGoneError")
        Log.e(TAG, "onRenderProcessGone")
        return true
    }

    @Deprecated("Deprecated in Android API 24")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
    ): Boolean =
        if (url != null) {
            listener.shouldOverrideUrlLoading(url)
        } else {
            false
        }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // The loader answers only URLs on its own domain and returns null for the rest, so those
        // go to the network as usual. An exception here also yields null. For example, a page
        // asking for mraid.js on any host gets the bundled script, while an image URL passes
        // through untouched.
        return try {
            val res =
                assetLoader.shouldInterceptRequest(
                    request.resolveMraidJsPath(),
                )
            Log.w(TAG, res.toString())
            res
        } catch (throwable: Throwable) {
            null
        }
    }

    // Redirects any request ending with "mraid.js" to the bundled MRAID script in assets.
    private fun WebResourceRequest.resolveMraidJsPath(): Uri {
        val urlString = this.url?.toString() ?: ""
        // The match is on the raw string end, so a URL like mraid.js?v=2 is not rewritten.
        return if (urlString.endsWith(MRAID_JS_MATCHER)) {
            Uri.parse("https://appassets.androidplatform.net/$ASSETS_MRAID_JS")
        } else {
            Uri.parse(urlString)
        }
    }
}
