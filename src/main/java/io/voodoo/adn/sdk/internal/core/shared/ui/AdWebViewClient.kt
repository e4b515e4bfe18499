/*
 * A WebView client for ad content that reports one load outcome and turns other navigations into
 * ad events. Page finish, load errors, render-process loss and special hosts in overridden URLs
 * all go through onLoadResult, which emits at most one Result on loadResult. Requests pass through
 * a WebViewAssetLoader, and the first request ending in mraid.js is redirected to a bundled asset.
 * waitForCustomLoadCompleteEvent must run before the page finishes so that onPageFinished knows
 * whether to report success itself.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.sdk.internal.core.shared.model.AdWebEvent
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal open class AdWebViewClient(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : WebViewClientCompat() {
    companion object {
        private const val TAG = "WebView"

        private const val MRAID_JS_MATCHER = "mraid.js"
        private const val ASSETS_MRAID_JS = "adn.mraid.js"

        private const val LOAD_ERROR = "load-error"
        private const val LOAD_SUCCESS = "load-success"
        private const val WRAPPER_SUCCESS = "wrapper-success"
        private const val WRAPPER_ERROR = "wrapper-error"

        private const val AD_WEB_LOAD_ERROR = "AdWebLoadError"
        private const val AD_WEBVIEW_ERROR = "AdWebViewInternalError"
        private const val AD_WEBVIEW_PROCESS_GONE_ERROR = "AdWebViewDestroyedError"
    }

    /**
     * Makes onLoadResult one-shot: after the first outcome, later ones are dropped, and nothing
     * here resets it.
     */
    private var loadCompleted = false
    /**
     * Only the first mraid.js request is rewritten; later ones keep their original URL.
     */
    private var mraidInjected = false
    private var waitCustomLoadCompleteEvent = false

    /**
     * Serves app assets from the loader's default appassets.androidplatform.net root, the host
     * resolveMraidJsPath rewrites to; other hosts get null back and load normally.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    /**
     * No replay buffer, so an emit with no active collector is lost; collectors must subscribe
     * before the page loads.
     */
    private val _event = MutableSharedFlow<AdWebEvent>()
    val event: SharedFlow<AdWebEvent> = _event

    private val _loadResult = MutableSharedFlow<Result<Unit, String>>()
    val loadResult: SharedFlow<Result<Unit, String>> = _loadResult

    private fun handleOverrideUrlLoading(uri: Uri) {
        // For example, a URL whose host is wrapper-success reports Success; unknown hosts fall
        // through to AdWebEvent.from, and a null result is ignored.
        when (uri.host) {
            LOAD_ERROR, WRAPPER_ERROR -> {
                onLoadResult(Result.Failure(AD_WEB_LOAD_ERROR))
                return
            }
            LOAD_SUCCESS, WRAPPER_SUCCESS -> {
                onLoadResult(Result.Success(Unit))
                return
            }
        }

        AdWebEvent.from(uri)?.let { event ->
            onEvent(event)
        }
    }

    private fun onEvent(event: AdWebEvent): Job = scope.launch {
        _event.emit(event)
    }

    private fun onLoadResult(result: Result<Unit, String>) {
        if (loadCompleted) return

        loadCompleted = true
        scope.launch {
            _loadResult.emit(result)
        }
    }

    private fun resolveMraidJsPath(request: WebResourceRequest): Uri {
        var path = request.url?.toString().orEmpty()
        if (!mraidInjected && path.endsWith(MRAID_JS_MATCHER)) {
            mraidInjected = true
            Log.w(TAG, "Replacing mraid.js with assets version")
            path = "https://appassets.androidplatform.net/$ASSETS_MRAID_JS"
        }

        return Uri.parse(path)
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        super.onPageFinished(view, url)

        // When the content signals its own completion, success waits for a load-success or
        // wrapper-success URL instead.
        if (!waitCustomLoadCompleteEvent) {
            onLoadResult(Result.Success(Unit))
        }
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Only this deprecated overload is overridden, so errors arriving through other callbacks
        // do not fail the load here.
        super.onReceivedError(view, errorCode, description, failingUrl)

        onLoadResult(Result.Failure(AD_WEBVIEW_ERROR))
        Log.d(TAG, "onReceivedError : $description")
    }

    @Suppress("DEPRECATION")
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Returning true keeps the app alive, but the WebView's renderer is gone, so the load is
        // reported as failed.
        onLoadResult(Result.Failure(AD_WEBVIEW_PROCESS_GONE_ERROR))
        Log.e(TAG, AD_WEBVIEW_PROCESS_GONE_ERROR)
        return true /* Handled exception to avoid app crash */
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? = try {
        // Any throw from rewriting or asset lookup yields null, so the WebView fetches the request
        // itself.
        val path = resolveMraidJsPath(request)
        assetLoader.shouldInterceptRequest(path)
    } catch (_: Throwable) {
        null
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        try {
            val url = request.url
            Log.d(TAG, "OverrideUrlLoading : $url")
            handleOverrideUrlLoading(url!!)
        } catch (_: Throwable) {
            /* Ignore */
        }

        // Always true, so the WebView never navigates; overridden URLs act only as signals, and a
        // null url throws and is ignored.
        return true
    }

    fun waitForCustomLoadCompleteEvent(content: String, forceWait: Boolean) {
        // A substring test over the whole content: any occurrence of load-success, even without
        // forceWait, sets the flag.
        waitCustomLoadCompleteEvent = forceWait || content.contains(WRAPPER_SUCCESS) || content.contains(LOAD_SUCCESS)
    }
}
