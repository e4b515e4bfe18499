package io.adn.sdk.internal.ui.common.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred

internal enum class MraidPlacementType { Inline, Interstitial }

/** An HTML (MRAID) creative loaded in a WebView. */
internal interface MraidController {
    suspend fun load(content: String): Result<Unit>

    /** Detaches the preloaded creative so the screen can show it. */
    fun prepareForDisplay()

    fun destroy()
}

@SuppressLint("SetJavaScriptEnabled")
internal class MraidControllerImpl(context: Context, val placementType: MraidPlacementType) : MraidController {
    val webView = WebView(context).apply { settings.javaScriptEnabled = true }

    /** Loads the HTML; done when the page has finished loading. */
    override suspend fun load(content: String): Result<Unit> {
        val loaded = CompletableDeferred<Unit>()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loaded.complete(Unit)
            }
        }
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        return runCatching { loaded.await() }
    }

    override fun prepareForDisplay() {
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
    }

    override fun destroy() = webView.destroy()
}
