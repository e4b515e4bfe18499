/*
 * Hosts a static ad in a WebView and turns page callbacks into a suspendable load result. Each
 * load function starts loading on the main thread, then suspends until loadResult holds a non-null
 * value. StaticWebViewClient sets that value through the WebClientListener callbacks. A page start
 * clears it, an error records a Failure, and a finish records Success unless a Failure is already
 * there. Every link navigation is intercepted, and external urls are reported to the click
 * listener.
 */
package io.voodoo.adn.sdk.internal.core.staticad.kit

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import io.voodoo.adn.sdk.internal.core.shared.kit.isExternalUrl
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebView
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class StaticWebView(context: Context) : BaseWebView(context), WebClientListener {

    private val staticWebClient = StaticWebViewClient(this)

    /**
     * Null means no outcome yet, and observeLoadResult waits past it for the first Success or
     * Failure.
     */
    private val loadResult = MutableStateFlow<Result<Unit, String>?>(null)

    private var clickListener: OnClickListener? = null

    init {
        WebView.setWebContentsDebuggingEnabled(false)

        enableJavaScript()
        setZoomEnabled(false)
        setAutoPlayMediaEnabled(true)
        setWebViewClient(staticWebClient)
        setBackgroundColor(Color.TRANSPARENT)
    }

    private suspend fun observeLoadResult() = loadResult.filterNotNull().first()

    suspend fun loadContentHtml(html: String) = coroutineScope {
        withContext(Dispatchers.Main) {
            loadDataWithDefaultBaseUrl(html)
            observeLoadResult()
        }
    }

    suspend fun loadContentUrl(url: String) = coroutineScope {
        withContext(Dispatchers.Main) {
            loadUrl(url)
            observeLoadResult()
        }
    }

    override fun onLoadError(error: String) {
        loadResult.value = Result.Failure(error)
    }

    override fun onLoadStarted() {
        loadResult.value = null
    }

    override fun onLoadSuccess() {
        // Keeps a Failure already recorded for this load, so a finish reported after an error does
        // not overwrite it.
        loadResult.value?.takeIf { it is Result.Failure }?.let { return }
        loadResult.value = Result.Success(Unit)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        if (url.isExternalUrl()) {
            clickListener?.onClick(this)
        }
        return true
    }
}
