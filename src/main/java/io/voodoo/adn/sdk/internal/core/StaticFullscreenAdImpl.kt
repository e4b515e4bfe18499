/*
 * Shows an HTML ad markup string as a fullscreen ad. Load renders it into a lazily created
 * StaticWebView and maps the result to a listener callback. Show passes that same view to
 * StaticAdActivity and turns its events into listener calls, so load is expected first. Both run
 * on the main dispatcher.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.staticad.StaticAdActivity
import io.voodoo.adn.sdk.internal.core.staticad.StaticAdEvent
import io.voodoo.adn.sdk.internal.core.staticad.StaticWebView
import io.voodoo.adn.sdk.internal.core.ui.AssetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class StaticFullscreenAdImpl(
    private val activity: Activity,
    val adm: String,
    override var listener: FullscreenAd.Listener?,
) : FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {

    /**
     * Cancelled by destroy, after which later load or show launches never run their bodies.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val staticWebView by lazy { StaticWebView(activity) }

    override fun destroy() {
        scope.cancel()
        staticWebView.destroy()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // withTimeoutOrNull gives null if loading outlasts timeout, so null means timeout
            // while true and false come from loadHtml.
            when (withTimeoutOrNull(timeout) {
                staticWebView.loadHtml(adm)
            }) {
                null -> listener?.onLoadTimeout()
                true -> listener?.onLoad()
                false -> listener?.onLoadError()
            }
        }
    }

    /**
     * Each flag is cleared on first use and this class never resets it, so the show, impression,
     * error and dismiss callbacks fire at most once per instance.
     */
    private var needShowEvent = true
    var needImpressionEvent = true
    var needDismissEvent = true
    var needShowErrorEvent = true

    override fun show(options: AdWebViewOptions) {
        scope.launch {
            if (needShowEvent) {
                needShowEvent = false
                listener?.onShow()
            }
            StaticAdActivity.showAd(staticWebView, activity, options,) { event ->
                when (event) {
                    StaticAdEvent.Impression -> {
                        if (needImpressionEvent){
                            needImpressionEvent = false
                            listener?.onImpression()
                        }
                    }


                    StaticAdEvent.Error -> {
                        if (needShowErrorEvent){
                            needShowErrorEvent = false
                            listener?.onShowAssetError(AssetType.STATIC)
                        }
                    }

                    // Not gated by a flag: every click-through reaches the listener.
                    StaticAdEvent.ClickThrough -> listener?.onClick(AssetType.STATIC)
                    StaticAdEvent.Dismiss -> {
                        if (needDismissEvent) {
                            needDismissEvent = false
                            // Dismiss reports the reward before hiding.
                            listener?.onAdRewarded()
                            listener?.onHide()
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
