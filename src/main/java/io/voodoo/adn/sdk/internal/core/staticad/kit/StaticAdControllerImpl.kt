/*
 * Hosts a StaticWebView inside a fixed FrameLayout, loads HTML or URL content into it, records the
 * load outcome and emits ad events on a shared flow. Each load builds a new web view through
 * attachView, then handleLoadResult stores the result that isLoaded and show read. load should
 * finish with success before show, or show hides the ad and fires no impression.
 */
package io.voodoo.adn.sdk.internal.core.staticad.kit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import io.voodoo.adn.sdk.internal.core.shared.kit.isHttpUrl
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The default scope runs on the main dispatcher, and destroy cancels it.
 */
internal class StaticAdControllerImpl(
    private val context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : StaticAdController {

    /**
     * The container is the stable view handed out by adView, while the web view inside it is
     * swapped on each load.
     */
    private val adViewContainer = FrameLayout(context)
    private var staticWebView: StaticWebView? = null

    /**
     * Null means no load has finished since the last reset, and only a Success makes isLoaded
     * true.
     */
    private var loadResult: Result<Unit, String>? = null

    override fun adView() = adViewContainer

    override fun destroy() {
        runCatching {
            scope.cancel()
            staticWebView?.destroy()
            staticWebView = null
        }
    }

    /**
     * With no replay, an event emitted while nothing collects is dropped.
     */
    private val _event = MutableSharedFlow<StaticAdControllerEvent>()
    override val event: Flow<StaticAdControllerEvent> = _event

    override fun isLoaded() = loadResult is Result.Success<*>

    override suspend fun load(content: String): Result<Unit, String> {
        // The result is cleared so isLoaded reports false while a new load is running.
        loadResult = null
        val result = if (!content.isHttpUrl()) {
            loadHtmlContent(content)
        } else {
            loadUrlContent(content)
        }
        handleLoadResult(result)
        return result
    }

    override fun show() {
        if (isLoaded()) {
            setAdViewVisibility(true)
            onEvent(StaticAdControllerEvent.Impression)
        } else {
            setAdViewVisibility(false)
        }
    }

    private fun attachView() {
        val webView = StaticWebView(context)
        webView.id = ViewCompat.generateViewId()
        webView.setOnClickListener {
            onEvent(StaticAdControllerEvent.ClickThrough)
        }
        adViewContainer.removeAllViews()
        // A reload's earlier web view is released, not only removed.
        staticWebView?.destroy()
        adViewContainer.addView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView.visibility = View.VISIBLE
        staticWebView = webView
        loadResult = null
    }

    private fun handleLoadResult(result: Result<Unit, String>) {
        // Only the first result after a reset is kept, and both load and attachView reset it.
        if (loadResult != null) return
        loadResult = result
        if (result is Result.Failure) {
            setAdViewVisibility(false)
        }
    }

    private suspend fun loadHtmlContent(html: String): Result<Unit, String> {
        attachView()
        // A missing web view counts as a failure, so callers always get a result.
        return (staticWebView ?: return Result.Failure("StaticAdWebViewError")).loadContentHtml(html)
    }

    /**
     * Load url content.
     *
     * @param url The given ad server url.
     * @return A [Result.Failure] if the ad was not loaded. [Result.Success] if the ad was loaded.
     */
    private suspend fun loadUrlContent(url: String): Result<Unit, String> {
        attachView()
        return (staticWebView ?: return Result.Failure("StaticAdWebViewError")).loadContentUrl(url)
    }

    /**
     * Emitting in a launched coroutine lets non-suspending callers, such as the click listener and
     * show, fire events.
     */
    private fun onEvent(event: StaticAdControllerEvent) = scope.launch {
        _event.emit(event)
    }

    /**
     * Change the visibility of the view.
     *
     * @param isVisible True if the view should be visible, false otherwise.
     */
    private fun setAdViewVisibility(isVisible: Boolean) {
        // INVISIBLE hides the ad but keeps its layout space, unlike GONE.
        val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        adViewContainer.visibility = visibility
        staticWebView?.visibility = visibility
    }
}
