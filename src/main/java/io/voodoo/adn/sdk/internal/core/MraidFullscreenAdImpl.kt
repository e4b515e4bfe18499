/*
 * Drives one MRAID fullscreen ad on a main-dispatcher coroutine scope. load runs the controller's
 * load and reports success, failure or timeout to the listener. show checks the controller,
 * signals onShow, then opens MraidActivity and routes its events back through onMraidAdEvent.
 * Three one-shot flags keep the show, impression and dismiss callbacks to a single delivery per
 * instance. destroy cancels the scope and releases the controller.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity

import io.voodoo.adn.sdk.internal.core.mraid.MraidActivity
import io.voodoo.adn.sdk.internal.core.mraid.MraidAdController
import io.voodoo.adn.sdk.internal.core.mraid.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.mraid.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ui.AssetType
import io.voodoo.adn.sdk.internal.core.utils.Result

import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class MraidFullscreenAdImpl(
    private val activity: Activity,
    internal val adm: String,
    override var listener: FullscreenAd.Listener?,
    internal val adController: MraidAdController = MraidAdControllerImpl(activity, MraidPlacementType.Interstitial),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {
     /**
      * Each flag is cleared on first use and never reset, so repeated show calls or duplicate
      * controller events reach the listener only once.
      */
     private var needShowEvent = true
     private var needImpressionEvent = true
     private var needDismissEvent = true

    override fun destroy() {
        // Cancelling is permanent, so later load or show calls launch nothing and never reach the
        // listener. The controller releases its WebView, tracker and bridge.
        scope.cancel()
        adController.destroy()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // withTimeoutOrNull returns null only when the timeout elapses, and that maps to
            // onLoadTimeout. A controller Failure is reported separately, with its message.
            when(val result = withTimeoutOrNull(timeout) { adController.load(adm)}) {
                null -> listener?.onLoadTimeout()
                is Result.Failure -> listener?.onLoadError(result.stringValue())
                is Result.Success -> listener?.onLoad()
            }
        }
    }

    internal fun onMraidAdEvent(event: MraidAdControllerEvent) {
        when (event) {
            MraidAdControllerEvent.ClickThrough -> listener?.onClick(AssetType.MRAID)
            // The first dismiss calls onAdRewarded and then onHide. No check is made here of how
            // far the ad ran.
            MraidAdControllerEvent.Dismiss -> {
                if(needDismissEvent) {
                    needDismissEvent = false
                    listener?.onAdRewarded()
                    listener?.onHide()
                }
            }
            MraidAdControllerEvent.Impression -> {
                if(needImpressionEvent) {
                    needImpressionEvent = false
                    listener?.onImpression()
                }
            }
            else -> {}
        }
    }

    override fun show(options: AdWebViewOptions) {
        scope.launch {
            if (adController.canShow()) {
                // onShow fires before the activity opens, and only after the first canShow that
                // succeeds. A later show that fails canShow still reports onShowError.
                if(needShowEvent) {
                    needShowEvent = false
                    listener?.onShow()
                }
                MraidActivity.showAd(activity, adController, options) { onMraidAdEvent(it) }
            } else listener?.onShowError()
        }
    }
}
