/*
 * Wraps a VAST ad markup string as a fullscreen ad. load resolves the markup through the loader on
 * the scope, with a timeout, and stores the resulting model. show then opens VastActivity with
 * that model and routes the activity's controller events back through onVastAdEvent into listener
 * callbacks. A successful load must finish before show, or show reports onShowError. One-shot
 * flags on the instance let most callbacks fire at most once.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity
import androidx.annotation.VisibleForTesting
import io.voodoo.adn.sdk.internal.core.utils.Result
import io.voodoo.adn.sdk.internal.core.vast.VastActivity
import io.voodoo.adn.sdk.internal.core.vast.VastAdLoader
import io.voodoo.adn.sdk.internal.core.vast.render.VastAdModel
import io.voodoo.adn.sdk.internal.core.vast.render.ad.VastAdControllerEvent
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class VastFullscreenAdImpl(
  private val activity: Activity,
  private val adm: String,
  override var listener: FullscreenAd.Listener?,
  @VisibleForTesting internal val loadVast: VastAdLoader,
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenAd<FullscreenAd.Listener, VastOptions> {

  /**
   * Null until a load succeeds. Each load clears it first, so a show issued during a reload
   * reports a show error.
   */
  private var vastAd: VastAdModel? = null
  /**
   * Each flag starts true and is cleared on first delivery of its callback, never reset. This
   * keeps those callbacks to one per instance, even across reloads or repeated shows.
   */
  private var needShowEvent = true
  private var needImpressionEvent = true
  private var needAdTransitionEvent = true
  private var needAdRewardEvent = true
  private var needDismissEvent = true
  private var needErrorEvent = true

  override fun destroy() {
    // After cancelling, the scope launches nothing, so a pending load is abandoned and later load
    // or show calls have no effect.
    scope.cancel()
  }

  override fun load(timeout: Duration) {
    scope.launch {
      vastAd = null

      // A null result means the timeout expired, which keeps a timeout apart from a Failure
      // result.
      val result = withTimeoutOrNull(timeout) {
        loadVast(adm)
      }
      when {
        result == null -> listener?.onLoadTimeout()
        result is Result.Failure -> listener?.onLoadError(result.stringValue())
        result is Result.Success -> {
          vastAd = result.value
          listener?.onLoad()
        }
      }
    }
  }

  @VisibleForTesting
  internal fun onVastAdEvent(event: VastAdControllerEvent) {
    when {

      event == VastAdControllerEvent.Impression -> {
        if (needImpressionEvent) {
          needImpressionEvent = false
          listener?.onImpression()
        }
      }

      // Skip and Complete share one flag, so whichever arrives first grants the single reward.
      event == VastAdControllerEvent.Skip -> {
        if (needAdRewardEvent) {
          needAdRewardEvent = false
          listener?.onAdRewarded()
        }
      }

      event == VastAdControllerEvent.Complete -> {
        if (needAdRewardEvent) {
          needAdRewardEvent = false
          listener?.onAdRewarded()
        }
      }

      event == VastAdControllerEvent.Dismiss -> {
        if (needDismissEvent) {
          needDismissEvent = false
          listener?.onHide()
        }
      }

      // Clicks are not gated, so every click-through is forwarded.
      event is VastAdControllerEvent.ClickThrough -> {
        listener?.onClick(event.assetType, event.clickCoordinate)
      }

      event is VastAdControllerEvent.Error -> {
        if (needErrorEvent) {
          needErrorEvent = false
          listener?.onShowAssetError(event.assetType, event.message)
        }
      }

      event is VastAdControllerEvent.AdTransition -> {
        if (needAdTransitionEvent) {
          needAdTransitionEvent = false
          listener?.onAdTransition(event.autoTransition)
        }
      }
    }
  }

  override fun show(options: VastOptions) {
    scope.launch {
      // The local copy allows a smart cast of the mutable property and keeps one model for the
      // whole call.
      val vastAd = vastAd
      if (vastAd != null) {
        if (needShowEvent) {
          needShowEvent = false
          listener?.onShow()
        }

        VastActivity.showAd(
          context = activity,
          vastAd = vastAd,
          showOptions = options,
          onAdEvent = ::onVastAdEvent,
        )
      } else {
        listener?.onShowError()
      }
    }
  }
}
