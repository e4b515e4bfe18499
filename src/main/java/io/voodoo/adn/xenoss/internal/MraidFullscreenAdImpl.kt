/*
 * Wraps an MRAID interstitial as a fullscreen ad. Load runs on a main-thread coroutine that waits
 * for the markup under a timeout, and the interstitial's callbacks set the show flag and pass
 * events to whichever listener is current. Show goes ahead only after a successful load.
 * Impression and dismiss events fire at most once per instance. Destroy cancels the scope, so
 * later load or show launches don't run.
 */
package io.voodoo.adn.xenoss.internal

import android.app.Activity
import io.voodoo.adn.xenoss.ClickAssetType
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.mraid.MraidActivity
import io.voodoo.adn.xenoss.internal.mraid.MraidInterstitial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration

internal class MraidFullscreenAdImpl(
    private val activity: Activity,
    val adm: String,
    listener: FullscreenAd.Listener?
) : FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {

    private var canShow = false
    override var listener: FullscreenAd.Listener? = listener
    private val scope = CoroutineScope(Dispatchers.Main)
    private var needImpressionEvent = true
    private var needDismissEvent = true

    // Callbacks read the current listener property, not the constructor argument.
    val ad = MraidInterstitial(
        activity,
        {
            canShow = true
            this.listener?.onLoad()
        },
        { this.listener?.onLoadError(it) },
        {
            if (needImpressionEvent) {
                needImpressionEvent = false
                this.listener?.onImpression()
            }
        },
        { this.listener?.onClick(ClickAssetType.MAIN) },
        {
            if (needDismissEvent) {
                needDismissEvent = false
                this.listener?.onComplete()
                this.listener?.onHide()
            }
        }
    )

    override fun destroy() {
        scope.cancel()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            try {
                // Cleared before waiting, so a show during a reload is ignored until onLoad sets
                // it again.
                canShow = false
                withTimeout(timeout) {
                    ad.awaitAdLoad(adm)
                }
            } catch (e: TimeoutCancellationException) {
                // Only a timeout reaches this handler; other exceptions from the wait are not
                // caught here.
                listener?.onLoadTimeout()
            }
        }
    }

    override fun show(options: AdWebViewOptions) {
        scope.launch {
            if (canShow) {
                // Cleared before showing, so each successful load allows one display.
                canShow = false
                listener?.onShow()
                MraidActivity.showAd(activity, ad, options)
            }
        }
    }
}
