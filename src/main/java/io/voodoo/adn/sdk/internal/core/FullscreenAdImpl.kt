/*
 * Chooses a concrete ad for the creative type on the main dispatcher and passes load, show and
 * destroy on to it. show does nothing until the coroutine launched by load has built that
 * delegate.
 */
package io.voodoo.adn.sdk.internal.core

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.mraid.MraidFullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.CreativesType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.staticad.StaticFullscreenAd
import io.voodoo.adn.sdk.internal.core.vast.VastFullscreenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.time.Duration

internal class FullscreenAdImpl(
  private val activity: Activity,
  private val adData: FullscreenAdData,
  override var listener: FullscreenAd.Listener?,
) : FullscreenAd {

  private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

  private var fullscreenAd: FullscreenAd? = null

  /**
   * The delegate gets the listener as it is at this moment, so assigning listener later does not
   * reach a delegate that is already built.
   */
  private fun prepareAd() {
    fullscreenAd = when (adData.creativeType) {
      CreativesType.VAST -> VastFullscreenAd(activity, adData, listener)
      CreativesType.MRAID -> MraidFullscreenAd(activity, adData, listener)
      CreativesType.STATIC -> StaticFullscreenAd(activity, adData, listener)
    }
  }

  /**
   * Cancelling the scope first stops a pending load, so no delegate is created after destroy.
   */
  override fun destroy() {
    scope.cancel()
    fullscreenAd?.destroy()
  }

  override fun load(timeout: Duration) {
    scope.launch {
      prepareAd()
      fullscreenAd?.load(timeout)
    }
  }

  override fun show() {
    fullscreenAd?.show()
  }
}
