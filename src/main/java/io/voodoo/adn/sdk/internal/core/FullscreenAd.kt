/*
 * Defines a fullscreen ad that is loaded, optionally with a timeout, then shown, and reports its
 * lifecycle through a listener that can be replaced.
 */
package io.voodoo.adn.sdk.internal.core

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import kotlin.time.Duration

interface FullscreenAd : Destroyable {
  var listener: Listener?

  fun load(timeout: Duration = Duration.INFINITE)

  fun show()

  /**
   * Callbacks for load, show, click, reward, impression and transition events; optional arguments
   * default to null.
   */
  interface Listener {
    fun onAdTransition(autoTransition: Boolean)

    fun onImpression()

    fun onClick(
      assetType: AssetType,
      clickCoordinate: ClickCoordinate? = null,
    )

    fun onLoad()

    fun onLoadError(message: String? = null)

    fun onLoadTimeout()

    fun onShowError()

    fun onShowAssetError(
      assetType: AssetType,
      message: String? = null,
    )

    fun onShow()

    fun onHide()

    fun onAdRewarded()
  }
}
