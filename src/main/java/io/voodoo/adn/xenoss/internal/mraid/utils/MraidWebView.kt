/*
 * Runs MRAID creatives in a WebView, exposes the result of the latest page load as a suspendable
 * value, and passes URL navigation to a command listener. Load callbacks from `MraidWebViewClient`
 * write one state flow. A start resets it to null, an error stores a Failure, and a finish stores
 * Success unless this load already failed. Callers load content through `loadContentHtml` or
 * `loadContentUrl`, which switch to the main thread, and then await `observeLoadResult`.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import io.voodoo.adn.xenoss.internal.ui.BaseWebView
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.WebClientListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class MraidWebView(context: Context) : BaseWebView(context), WebClientListener {
    private var mraidJsCommandListener: MraidJsCommandListener? = null
    private val mraidWebClient = MraidWebViewClient(context, this)
    /**
     * Null means the current load has no outcome yet, and `observeLoadResult` waits past it.
     */
    private val loadResult = MutableStateFlow<Result<Unit, String>?>(null)

    init {
        WebView.setWebContentsDebuggingEnabled(false)
        enableJavaScript()
        setZoomEnabled(false)
        setAutoPlayMediaEnabled(true)
        setWebViewClient(mraidWebClient)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Suspends until the first non-null value and returns it. After a load has already finished,
     * it returns the stored result at once.
     */
    internal suspend fun observeLoadResult() = loadResult.filterNotNull().first()

    suspend fun loadContentHtml(html: String) =
        coroutineScope {
            // WebView calls must run on the main thread, so the load is moved there whatever
            // dispatcher the caller uses.
            withContext(Dispatchers.Main) {
                loadContentHtmlOnMainThread(html)
            }
        }

    suspend fun loadContentUrl(url: String) =
        coroutineScope {
            withContext(Dispatchers.Main) {
                loadContentUrlOnMainThread(url)
            }
        }

    override fun onLoadError(error: String?) {
        loadResult.value = Result.Failure("WebviewError: $error")
    }

    override fun onLoadStarted() {
        loadResult.value = null
    }

    override fun onLoadSuccess() {
        // A finish callback can arrive after an error in the same load. Keeping the Failure stops
        // a later finish from hiding it.
        if (loadResult.value is Result.Failure) {
            return
        }
        loadResult.value = Result.Success(Unit)
    }

    fun setMraidJsCommandListener(listener: MraidJsCommandListener) {
        this.mraidJsCommandListener = listener
    }

    /**
     * With no listener set this returns false, so the WebView loads the URL itself.
     */
    override fun shouldOverrideUrlLoading(url: String): Boolean = mraidJsCommandListener?.handleMraidUrlLoading(url) ?: false
}
