/*
 * Hosts MRAID content in a WebView and turns the web client's load callbacks into a suspendable
 * result. Each load call clears loadResult on the main thread, starts the load, then suspends
 * until a Success or Failure appears. MraidWebViewClient reports start, error and finish through
 * WebClientListener. URL navigations are handed to a registered MraidJsCommandListener.
 */
package io.voodoo.adn.sdk.internal.core.mraid.kit

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.webkit.WebView
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebView
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class MraidWebView(context: Context) : BaseWebView(context), WebClientListener {

  private var mraidJsCommandListener: MraidJsCommandListener? = null
  private val mraidWebClient: MraidWebViewClient = MraidWebViewClient(context, this)

  /**
   * A null value means no outcome yet, and observeLoadResult skips past it.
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

  internal suspend fun observeLoadResult(): Result<Unit, String> {
    return loadResult
      .filterNotNull()
      .first()
  }

  suspend fun loadContentHtml(html: String): Result<Unit, String> = coroutineScope {
    Log.d("Mraid", "load html : $html")
    withContext(Dispatchers.Main) {
      // Cleared so the wait below is for this load, not an earlier one.
      loadResult.value = null
      loadDataWithDefaultBaseUrl(html)

      // There is no timeout here: the call suspends until a callback sets a result or the caller's
      // coroutine is cancelled.
      observeLoadResult()
    }
  }

  suspend fun loadContentUrl(url: String): Result<Unit, String> = coroutineScope {
    withContext(Dispatchers.Main) {
      loadResult.value = null
      loadUrl(url)
      observeLoadResult()
    }
  }

  override fun onLoadError(error: String) {
    loadResult.value = Result.Failure("WebviewError: $error")
  }

  override fun onLoadStarted() {
    // A new page start clears any earlier outcome, so waiters keep waiting for this page's result.
    loadResult.value = null
  }

  override fun onLoadSuccess() {
    // An error reported during the load is kept when the finish callback follows, so a failed page
    // is not turned into Success.
    if (loadResult.value is Result.Failure) return
    loadResult.value = Result.Success(Unit)
  }

  fun setMraidJsCommandListener(listener: MraidJsCommandListener) {
    this.mraidJsCommandListener = listener
  }

  override fun shouldOverrideUrlLoading(url: String): Boolean {
    Log.d("Mraid", "shouldOverrideUrlLoading : $url")
    // Returns false when no listener has been set.
    return mraidJsCommandListener?.handleMraidUrlLoading(url) ?: false
  }

}
